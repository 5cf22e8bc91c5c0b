/*
 * A FontedTextView whose getFont always returns the Grotesk typeface from FontUtil. The font
 * attribute read by the parent is ignored here.
 */
package de.valbenix.radioapp.view.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import de.valbenix.radioapp.util.FontUtil;

/**
 * Textview for grotesk
 * 
 */
@Deprecated //Can be replaced by FontedTextView with grotesk font XML setting
public class GroteskTextView extends FontedTextView {

	/**
	 * The field is static, so the Grotesk typeface is loaded once and shared by every instance.
	 * Resetting the parent's cache does not clear it.
	 */
	private static Typeface typeface = null;

	public GroteskTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GroteskTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroteskTextView(Context context) {
		super(context);
	}

	@Override
	protected Typeface getFont() {
		if (typeface == null) {
			typeface = FontUtil.getGroteskFont(getContext());
		}

		return typeface;
	}

}
