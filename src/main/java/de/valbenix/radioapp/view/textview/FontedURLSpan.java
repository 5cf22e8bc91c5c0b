/*
 * Swaps every plain URLSpan in a TextView's text for this span type, so links are drawn unstyled
 * by underline, in the app's dark red and in bold Roboto. A click does not open anything directly:
 * it sends a local broadcast that carries the URL, and a receiver elsewhere decides how to open
 * it. createURLSpans is the entry point, and it passes the context that the drawing and
 * broadcasting steps need.
 */
package de.valbenix.radioapp.view.textview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.Log;

/**
 * Link in the style of the valbenix design
 * 
 */
public class FontedURLSpan extends URLSpan {

	/**
	 * Receivers register for this action and read the link from the EXTRA_URL extra.
	 */
	public static final String LOCAL_URL_BROADCAST_ACTION = "de.valbenix.radioapp.view.util.LocalUrlBroadcast";
	public static final String EXTRA_URL = "URL";
	
	private static final String TAG = "FontedURLSpan";

	/**
	 * Stays null when the single-argument constructor is used; updateDrawState then keeps the
	 * default link colour and font.
	 */
	private Context context;

	public FontedURLSpan(String url) {
		super(url);
	}

	public FontedURLSpan(String url, Context context) {
		super(url);
		this.context = context;
	}

	/**
	 * Replaces URLSpans with spans of this class
	 * 
	 * @param textView TextView with String url spans
	 * @param androidContext Context
	 * @return new Spannable with FontedURLSpans instead of URLSpans
	 */
	public static Spannable createURLSpans(TextView textView, Context androidContext) {

		// Works on a new SpannableString built from the current text, so the TextView stays
		// unchanged until the caller sets the returned value.
		Spannable spannable = new SpannableString(textView.getText());

		URLSpan[] urls = spannable.getSpans(0, spannable.length(), URLSpan.class);

		// A movement method is needed for clicks on the spans to reach onClick; it is only set
		// when the text contains at least one link.
		if (urls.length > 0) {
			textView.setMovementMethod(MyLinkMovementMethod.getInstance());
		}

		for (URLSpan span : urls) {
			int start = spannable.getSpanStart(span);
			int end = spannable.getSpanEnd(span);

			// The old span is removed before the new one is added over the same start and end, so
			// each link range carries exactly one URL span.
			spannable.removeSpan(span);

			spannable.setSpan(new FontedURLSpan(span.getURL(), androidContext), start, end, 0);
		}
		return spannable;
	}

	@Override
	public void onClick(View widget) {
		// handle the click

		Log.d("URLSpanFFH", "URLSpanFFH click: " + getURL());

		// Opens nothing itself; it only sends the broadcast.
		sendOpenUrlBroadcast(context, getURL());
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// The base class applies the link colour and underline, and the next lines override these:
		// the underline is always removed, and the colour and bold typeface are set only when a
		// context is present.
		super.updateDrawState(ds);
		ds.setUnderlineText(false);

		if (context != null) {
			ds.setColor(context.getResources().getColor(R.color.ffh_dark_red));
			ds.setTypeface(FontUtil.getRobotoBoldFont(context));
		}
	}

	/**
	 * Sends a local broadcast requesting to open the given url
	 * 
	 * @param context Context
	 * @param url Url string
	 */
	private void sendOpenUrlBroadcast(Context context, String url) {
		// Any exception while building or sending the broadcast is logged and not rethrown, so a
		// failed click does not crash the view.
		try {
			Intent localIntent = new Intent(LOCAL_URL_BROADCAST_ACTION);
			localIntent.putExtra(EXTRA_URL, url);

			LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	private class MyLinkMovementMethod extends LinkMovementMethod {

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			try {
				return super.onTouchEvent(widget, buffer, event);

			} catch (Exception ex) {
				Log.e("URLSpanFFH", "Could not load link");
			}

			return true;
		}
	}
}
