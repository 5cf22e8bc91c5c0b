/*
 * A WebView that wraps HTML fragments in a full document whose generated style block turns the
 * view's padding into body margins. When the styleable flag is set in XML, the style block also
 * applies a bundled font, a text size and a text colour. The attributes are read once in the
 * two-argument constructor. loadContent then builds the page and loads it with no base URL.
 */
package de.valbenix.radioapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.webkit.WebView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.util.Log;

public class StyleableWebView extends WebView {

	private static final String TAG = "StyleableWebView";

	/**
	 * Without XML attributes these keep their defaults of 0, null and false, so no text styling is
	 * emitted.
	 */
	int textSize;
	String textColor;
	boolean textStyleable;

	public StyleableWebView(final Context context) {
		super(context);
	}

	public StyleableWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(context, attrs);
	}

	/**
	 * The TypedArray is recycled in finally, even when reading fails. Size and colour are read
	 * only when the flag is true.
	 */
	private void parseAttributes(final Context context, final AttributeSet attrs) {
		if (attrs == null) {
			return;
		}

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyleableWebView);
		try {
			// Indices: 0 = text size, 1 = text color, 2 = text styleable flag
			textStyleable = a.getBoolean(2, false);
			if (textStyleable) {
				textSize = a.getDimensionPixelSize(0, 0);
				textColor = colorToHex(a.getColor(1, Color.BLACK));
			}
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		} finally {
			a.recycle();
		}
	}

	private String colorToHex(final int textColor) {
		// The mask drops the alpha byte, so e.g. 0xFF336699 becomes "#336699".
		return String.format("#%06X", (0xFFFFFF & textColor));
	}

	public void loadContent(String content) {
		loadContent("", content);
	}

	public void loadContent(String headContent, String content) {
		final String bodyStyle = getBodyStyle();
		// headContent and content are inserted verbatim. A null headContent becomes empty, while a
		// null content would be concatenated as the text "null".
		final String html = "<html>"
				+ "<head>"
				+ (headContent == null ? "" : headContent)
				+ bodyStyle
				+ "</head>"
				+ "<body>"
				+ content
				+ "</body>"
				+ "</html>";
		loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	private String getBodyStyle() {
		final float density = getContext().getResources().getDisplayMetrics().density;
		final StringBuilder bodyStyle = new StringBuilder();
		bodyStyle.append("<style>");

		if (textStyleable) {
			// The font is declared under the family name 'Verdana' but points at the bundled
			// Roboto file, and getTextStyle refers to the same name, so that file is what renders.
			final String stuttgartLightFontSrc = "@font-face {font-family: 'Verdana';"
					+ "src: url('file:///android_asset/fonts/Roboto-Regular.ttf');}";
			bodyStyle.append(stuttgartLightFontSrc);
		}

		bodyStyle.append("body{")
				.append(getPaddingAsCSS(density))
				.append(getTextStyle(density))
				.append("}")
				.append("</style>");

		return bodyStyle.toString();
	}

	@NonNull
	private String getPaddingAsCSS(float density) {
		// Dividing pixel padding by density yields CSS pixels, e.g. 32 px padding at density 2.0
		// becomes "16.0px".
		return "margin-left: " + getPaddingLeft() / density + "px;"
						+ "margin-top: " + getPaddingTop() / density + "px;"
						+ "margin-right: " + getPaddingRight() / density + "px;"
						+ "margin-bottom: " + getPaddingBottom() / density + "px;";
	}

	private String getTextStyle(float density) {
		String ret = "";
		if (textStyleable) {
			ret += "font-family: 'Verdana';";
			// Uses the same density conversion, e.g. a 42 px text size at density 3.0 becomes
			// "14.0px".
			ret += "font-size:" + textSize / density + "px;";
			ret += "color:" + textColor + ";";
		}
		return ret;
	}

}
