/*
 * A FontedTextView whose getFont always returns the Eurostile typeface from FontUtil, so the font
 * attribute read by the parent has no effect on what is drawn.
 */
package de.valbenix.radioapp.view.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import de.valbenix.radioapp.util.FontUtil;

/**
 * Textview for eurostile
 * 
 */
@Deprecated //Can be replaced by FontedTextView with eurostile font XML setting
public class EurostileTextView extends FontedTextView {

	/**
	 * The field is static, so the typeface is loaded on first use and then shared by every
	 * instance. The parent's invalidateTypeface clears only its own field and leaves this cache in
	 * place.
	 */
	private static Typeface typeface = null;

	public EurostileTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EurostileTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EurostileTextView(Context context) {
		super(context);
	}

	@Override
	protected Typeface getFont() {
		if (typeface == null) {
			typeface = FontUtil.getEurostileFont(getContext());
		}

		return typeface;
	}

}
