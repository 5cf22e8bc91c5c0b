package de.valbenix.radioapp.util.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;

/**
 * The margin between general elements (R.dimen.general_element_margin), applied to a view.
 */
public class GeneralElementMarginUtil {

	/**
	 * Sets the bottom margin to the general element margin. A view without layout params (not yet
	 * added) gets full-width ones, which its parent takes over when it is added.
	 */
	public static void applyMarginBottom(Context context, View view) {
		ViewGroup.MarginLayoutParams params = ContentBlockSpacingUtil.getMarginLayoutParams(view);
		params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.general_element_margin);
		view.setLayoutParams(params);
	}
}
