package de.valbenix.radioapp.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

/**
 * Inner html pages have scrollable textviews which interfere with the surounding scrollview.
 * 
 * The method requestChildFocus() is ignored when a child is a WebView.
 */
public class IgnoreWebViewScrollView extends ScrollView {
	public IgnoreWebViewScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Skipping super for WebView focus keeps the ScrollView from jumping to the WebView when it
	 * takes focus; focus from any other view is passed on as usual.
	 */
	@Override
	public void requestChildFocus(View child, View focused) {

		// Ignore if it was a WebView:
		if (focused instanceof WebView) {
			return;
		}

		super.requestChildFocus(child, focused);
	}
}
