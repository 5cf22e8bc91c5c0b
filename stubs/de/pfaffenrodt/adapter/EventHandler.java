/*
 * Stand-in for de.pfaffenrodt.adapter (object-adapter for the support RecyclerView, not served).
 * Handler for an event (such as a click) on a view bound to data.
 */
package de.pfaffenrodt.adapter;

import android.view.View;

public interface EventHandler {
    void onEvent(View view, Object data);
}
