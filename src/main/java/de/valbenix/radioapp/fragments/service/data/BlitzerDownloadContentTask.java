/*
 * Builds the speed-camera box of the traffic sidebar. The background step loads a list of camera
 * groups through BlitzerDAO. The UI step inflates the box, lists only the first few cameras, and
 * labels a button with how many are left. The box, its title bar and that button all lead to the
 * same screen through the activity's openBlitzer. When there are no cameras, the button is hidden
 * and a message takes its place, and the finished box is added to the parent view, optionally
 * fading in.
 */
package de.valbenix.radioapp.fragments.service.data;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.blitzer.BlitzerVO;
import de.valbenix.radioapp.model.blitzer.CamVO;
import de.valbenix.radioapp.model.blitzer.dao.BlitzerDAO;
import de.valbenix.radioapp.network.DownloadContentTask;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.view.textview.VerdanaTextView;

import java.util.ArrayList;
import java.util.List;

public class BlitzerDownloadContentTask extends DownloadContentTask<Void, ListVO<BlitzerVO>>
{
	/**
	 * Maximum number of cameras listed in the box; both constructors overwrite this value.
	 */
	private int mAmountOfItems = 3;
	private int mItemLayoutResId;
	private boolean mFadeInView = false;

	public BlitzerDownloadContentTask(Context context, ViewGroup p_parent, LayoutInflater p_infalter, int p_rootLayoutResId, int p_itemLayoutResId, int p_amountOfItems)
	{
		super(context, p_parent, p_infalter, p_rootLayoutResId);
		mItemLayoutResId = p_itemLayoutResId;
		mAmountOfItems = p_amountOfItems;
	}

	public BlitzerDownloadContentTask(Context context, ViewGroup p_parent, LayoutInflater p_infalter, int p_rootLayoutResId, int p_itemLayoutResId, int p_amountOfItems, boolean p_fadeInView)
	{
		super(context, p_parent, p_infalter, p_rootLayoutResId);
		mItemLayoutResId = p_itemLayoutResId;
		mAmountOfItems = p_amountOfItems;
		mFadeInView = p_fadeInView;
	}

	@Override
	public ListVO<BlitzerVO> loadDataInBackground(boolean p_useCache, Void... p_params)
	{
		BlitzerDAO dao = new BlitzerDAO(false, getContext());
		return dao.getData();
	}

	@Override
	public void updateGuiForData(ListVO<BlitzerVO> data)
	{
		// Inflated without a parent; it is attached to the parent view only at the end, once
		// filled.
		View rootView = getInflater().inflate(getLayoutResourceId(), null);

		rootView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openBlitzer();
			}
		});
		((TextView) rootView.findViewById(R.id.hessenblitzerHeadline)).setText(getContext().getResources().getString(R.string.verkehr_blitzer_hessen_title));

		View titleBar = rootView.findViewById(R.id.hessenblitzerTitleBar_sidebar);
		titleBar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openBlitzer();
			}
		});

		LinearLayout itemWrapper = (LinearLayout) rootView.findViewById(R.id.hessenblitzerItemWrapper);
		// Clears any children the layout file puts in the wrapper, so only the camera rows built
		// below appear.
		itemWrapper.removeAllViews();

		// The loop below walks every group in order, taking cameras until mAmountOfItems is
		// reached but counting all of them. For example, groups of 2 and 3 cameras with a limit of
		// 2 list the first group's two cameras and count 5.
		List<CamVO> radarControl = new ArrayList<CamVO>();
		int allRadarControl = 0;

		//Limit the actual radar controll to a subset
		for (int i = 0; i < data.size(); i++)
		{
			BlitzerVO blitzerVO = data.get(i);

			for (int k = 0; k < blitzerVO.size(); k++)
			{
				if (radarControl.size() < mAmountOfItems)
				{
					radarControl.add(blitzerVO.get(k));
				}
				allRadarControl++;
			}
		}

		//generate the subset list elements
		for (int i = 0; i < radarControl.size(); i++)
		{
			View convertView = getInflater().inflate(mItemLayoutResId, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Leaves a 1 pixel gap below each row.
			params.setMargins(0, 0, 0, 1);

			convertView.setLayoutParams(params);

			TextView title = (TextView) convertView.findViewById(R.id.blitzerTitle);
			title.setTypeface(FontUtil.getRobotoBoldFont(getContext()));
			title.setText(radarControl.get(i).getHeadline());

			TextView content = (TextView) convertView.findViewById(R.id.blitzerContent);
			content.setTypeface(FontUtil.getRobotoFont(getContext()));
			content.setText(radarControl.get(i).getBody());

			itemWrapper.addView(convertView);
		}

		Button furtherRadarControlButton = (Button) rootView.findViewById(R.id.weitereBlitzer);

		if (allRadarControl > 0)
		{
			//set the button text
			Resources res = getContext().getResources();
			// The number of cameras not listed, floored at 0. With 5 cameras and a limit of 2 the
			// button reads 3 followed by the plural text; with 2 cameras it reads 0 with the
			// plural text.
			int amountOfFurtherItems = allRadarControl - mAmountOfItems >= 0 ? allRadarControl - mAmountOfItems : 0;
			String furtherControl = res.getString(R.string.verkehr_weitere_blitzer_button_plural);

			// The singular wording is used only when exactly one camera remains.
			if (amountOfFurtherItems == 1)
			{
				furtherControl = res.getString(R.string.verkehr_weitere_blitzer_button_singular);
			}

			furtherRadarControlButton.setText(amountOfFurtherItems + " " + furtherControl);
			furtherRadarControlButton.setTypeface(FontUtil.getGroteskFont(getContext()));

			furtherRadarControlButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openBlitzer();
				}
			});
		}
		else
		{
			//Hide the button and display an alternative message
			furtherRadarControlButton.setVisibility(View.GONE);

			// The no-cameras message is built in code, with dark grey text, the text_size
			// dimension in pixels and the yellow title bar paddings, and is placed in the emptied
			// item wrapper.
			Context context = getContext();
			Resources res = context.getResources();
			VerdanaTextView noRadarControl = new VerdanaTextView(context);
			noRadarControl.setTextColor(res.getColor(R.color.ffh_dark_grey));
			noRadarControl.setText(res.getString(R.string.traffic_no_radar_controlls));
			noRadarControl.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size));

			int paddingLeftRight = res.getDimensionPixelSize(R.dimen.listTitlebar_yellow_paddingLeftRight);
			int paddingTopBottom = res.getDimensionPixelSize(R.dimen.listTitlebar_yellow_paddingTopBottom);
			noRadarControl.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
			itemWrapper.addView(noRadarControl);
		}

		// When fading, the box is added invisible and left for AnimationUtil.fadeInView to reveal;
		// otherwise it shows at once.
		rootView.setVisibility(mFadeInView ? View.INVISIBLE : View.VISIBLE);
		this.getParentView().addView(rootView);

		if (mFadeInView)
		{
			AnimationUtil.fadeInView(getContext(), rootView);
		}
	}

	/**
	 * Casts the context to IMainActivity, so the task must be created with such an activity as its
	 * context.
	 */
	private void openBlitzer()
	{
		((IMainActivity)getContext()).openBlitzer();
	}

	@Override
	public String getProgressText()
	{
		return null;
	}

	@Override
	public void onFailed()
	{

	}
}
