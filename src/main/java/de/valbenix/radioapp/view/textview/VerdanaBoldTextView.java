package de.valbenix.radioapp.view.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import de.valbenix.radioapp.util.FontUtil;

/**
 * Class purpose: Own font in Verdana style
 * 
 */

@Deprecated //Can be replaced by FontedTextView with roboto bold font XML setting
public class VerdanaBoldTextView extends FontedTextView {

	/**
	 * One Roboto bold typeface shared by every instance, loaded from the first instance's context;
	 * the font ordinal and setFontTypeface do not change it.
	 */
	private static Typeface typeface = null;

	public VerdanaBoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public VerdanaBoldTextView(Context context) {
		super(context);
	}

	public VerdanaBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Typeface getFont() {
		if (typeface == null) {
			typeface = FontUtil.getRobotoBoldFont(getContext());
		}

		return typeface;
	}
}
