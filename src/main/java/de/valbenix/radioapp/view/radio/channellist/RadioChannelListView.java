/*
 * A ListView set up in its constructor to show no dividers, no overscroll effect and no fading
 * edges, so the rows sit flush against each other.
 */
package de.valbenix.radioapp.view.radio.channellist;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * Custom listview for displaying the radio channel titles
 * 
 */
public class RadioChannelListView extends ListView {

	public RadioChannelListView(Context context) {
		super(context);
		
		setDivider(null);
		setDividerHeight(0);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		setFadingEdgeLength(0);
	}
}
