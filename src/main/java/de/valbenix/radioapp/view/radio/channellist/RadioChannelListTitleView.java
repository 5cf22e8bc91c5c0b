/*
 * Builds, entirely in its constructor, a full-width header row for the radio channel list. The row
 * holds one TextView that shows the channel-list title string in the Grotesk font at 15 sp, with
 * density-scaled padding, on top of the radiochannel_bg drawable. dpToPx turns the dp padding
 * values into pixels, and setBackgroundOfView picks the background setter that suits the device's
 * API level.
 */
package de.valbenix.radioapp.view.radio.channellist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.util.FontUtil;

/**
 * Listview title view
 * 
 */
public class RadioChannelListTitleView extends RelativeLayout {

	public RadioChannelListTitleView(Context context) {
		super(context);
		android.widget.RelativeLayout.LayoutParams relativeLayoutParams = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(relativeLayoutParams);

		TextView textView = new TextView(context);
		// The text view gets the same LayoutParams instance as the row itself: MATCH_PARENT width
		// and WRAP_CONTENT height.
		textView.setLayoutParams(relativeLayoutParams);
		textView.setTypeface(FontUtil.getGroteskFont(context));
		String channelTitle = context.getResources().getString(R.string.radioChannelListTitle);
		textView.setText(channelTitle);
		// Padding goes through dpToPx, so 18 dp at density 2.0 becomes 36 px.
		textView.setPadding(dpToPx(18), dpToPx(7), 0, dpToPx(0));
		textView.setTextColor(context.getResources().getColor(R.color.radio_channellist_title));
		textView.setTextSize(15f);

		final Drawable background = getResources().getDrawable(R.drawable.radiochannel_bg);

		// The background is only applied when the drawable resolves to something; otherwise the
		// row keeps its default background.
		if (background != null) {
			setBackgroundOfView(this, background);
		}

		addView(textView);
	}

	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		// Scales by the display density and rounds; 7 dp at density 1.5 gives 10.5, rounded to 11
		// px.
		return Math.round(dp * displayMetrics.density);
	}

	@SuppressWarnings("deprecation")
	private void setBackgroundOfView(View view, Drawable background) {
		// setBackground exists only from API 16. Older devices fall back to setBackgroundDrawable,
		// whose deprecation warning the annotation above suppresses.
		if (Build.VERSION.SDK_INT >= 16)
			view.setBackground(background);
		else
			view.setBackgroundDrawable(background);
	}
}
