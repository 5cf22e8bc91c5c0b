package de.valbenix.radioapp.util.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;

/**
 * The space between content blocks (R.dimen.content_block_spacing), applied as padding or margin.
 */
public class ContentBlockSpacingUtil {

	/**
	 * The content block spacing in pixels.
	 */
	public static int getContentBlockSpacing(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.content_block_spacing);
	}

	/**
	 * Removes the bottom padding; left, top and right are kept.
	 */
	public static void clearPaddingBottom(View view) {
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), 0);
	}

	/**
	 * Sets the left and right padding to the content block spacing; top and bottom are kept.
	 */
	public static void applyPaddingLeftRight(Context context, View view) {
		int spacing = getContentBlockSpacing(context);
		view.setPadding(spacing, view.getPaddingTop(), spacing, view.getPaddingBottom());
	}

	/**
	 * Sets the left and right margin to the content block spacing. A view without layout params
	 * (not yet added) gets full-width ones, which its parent takes over when it is added.
	 */
	public static void applyMarginLeftRight(Context context, View view) {
		int spacing = getContentBlockSpacing(context);
		ViewGroup.MarginLayoutParams params = getMarginLayoutParams(view);
		params.leftMargin = spacing;
		params.rightMargin = spacing;
		view.setLayoutParams(params);
	}

	static ViewGroup.MarginLayoutParams getMarginLayoutParams(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams) {
			return (ViewGroup.MarginLayoutParams) params;
		}
		if (params == null) {
			return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return new ViewGroup.MarginLayoutParams(params);
	}
}
