package de.valbenix.radioapp.fragments;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * BaseFragment plus helpers for typefaces, ListView height and RelativeLayout rules.
 */
public class BaseTypefacedFragment extends BaseFragment {


	/**
	 * Sets the list's height to the sum of its rows plus dividers: three 40 px rows with a 2 px
	 * divider give 124. With 0 or 1 item the height is left as it is. Rows are measured at most
	 * the list's current width, so before layout the result can be off.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		} else if(listAdapter.getCount() <= 1){
			return;
		}

		// hack/fix for listviews without expandable height
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous row is passed back as convertView and measured before the next call
			// reuses it.
			view = listAdapter.getView(i, view, listView);
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	protected void setViewTypeface(Typeface typeface, View view) {
		if (view != null && view instanceof TextView) {
			TextView textView = (TextView) view;
			if (textView != null)
				textView.setTypeface(typeface);
		}
	}

	protected void setViewTypeface(ArrayList<View> viewList, Typeface tf) {
		for(View view : viewList){
			setViewTypeface(tf, view);
		}
	}

	/**
	 * add a rule to the RelativeLayout.LayoutParam of the passed view, so that
	 * the view will be positioned under the View with the passed anchor id <br/>
	 * notice that the passed view have to be an RelativeLayout child if the
	 * passed view (e.g. a TextView)
	 */
	public void positionViewBelowOf(View view, int belowId) {
		// view must have RelativeLayout.LayoutParams, or the cast throws. Rules add to existing
		// ones.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		param.addRule(RelativeLayout.BELOW, belowId);
		view.setLayoutParams(param);
	}

	/**
	 * add a rule to the RelativeLayout.LayoutParam of the passed view, so that
	 * the view will be positioned above the View with the passed anchor id
	 * <br/>
	 * notice that the passed view have to be an RelativeLayout child if the
	 * passed view (e.g. a TextView)
	 */
	public void positionViewAboveOf(View view, int aboveId) {
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		param.addRule(RelativeLayout.ABOVE, aboveId);
		view.setLayoutParams(param);
	}

	public void removeViewPositioning(View view) {
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		// Anchor 0 clears only the BELOW rule; an ABOVE rule stays.
		param.addRule(RelativeLayout.BELOW, 0);
		view.setLayoutParams(param);
	}

}
