/*
 * A FontedTextView that uses the Roboto typeface with a 1.15 line-spacing multiplier. Every
 * Spanned text it receives, such as parsed HTML, is re-set with its URL spans replaced by
 * FontedURLSpans, so links get the app's styling and are reported through a local broadcast.
 */
package de.valbenix.radioapp.view.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import de.valbenix.radioapp.util.FontUtil;

/**
 * Textview for verdana similar font
 * 
 */
public class VerdanaTextView extends FontedTextView {

	/**
	 * The field is public and static and is read only when a view is constructed, so changing it
	 * affects views built afterwards, not ones that already exist.
	 */
	public static float linespacing = 1.15f;
	private static Typeface typeface = null;

	public VerdanaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// setLineSpacing(0f, multiplier) adds no extra pixels; it scales each line's height by the
		// factor, so 1.15 adds 15 percent.
		if (!isInEditMode()) {

			// TextView lineSpacing
			setLineSpacing(0f, linespacing);
		}
	}

	public VerdanaTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerdanaTextView(Context context) {
		this(context, null, 0);
	}

	/**
	 * The inner spans of html text have to be set as URL spans with colors etc
	 */
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// The text has to be stored first, because createURLSpans reads it back through getText.
		super.setText(text, type);

		Context context = getContext();

		if (text instanceof Spanned && context != null) {

			// Calling super avoids re-entering this override; the replaced text is itself Spanned,
			// so going through this method again would repeat the replacement on every call.
			super.setText(FontedURLSpan.createURLSpans(this, context), type);
		}
	}

	@Override
	protected Typeface getFont() {
		// The field is static, so Roboto is loaded once and shared by all instances.
		if (typeface == null) {
			typeface = FontUtil.getRobotoFont(getContext());
		}

		return typeface;
	}
}
