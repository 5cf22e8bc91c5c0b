/*
 * A spinner that also notifies its OnItemSelectedListener when setSelection is called with the
 * position already selected, a case the framework Spinner leaves silent. In every other respect it
 * behaves like AppCompatSpinner.
 */
package de.valbenix.radioapp.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.AdapterView;

public class StaucamSpinner extends AppCompatSpinner {

	public StaucamSpinner(final Context context) {
		super(context);
	}

	public StaucamSpinner(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public StaucamSpinner(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setSelection(final int position, final boolean animate) {
		// Captured before the super call changes the selection. For example, with position 3
		// selected, setSelection(3, true) makes the listener receive onItemSelected for position 3
		// directly.
		boolean sameItem = position == getSelectedItemPosition();
		super.setSelection(position, animate);
		if (sameItem) {
			// Spinner does not report a selection of the currently selected item
			final AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
			if (listener != null) {
				listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
			}
		}
	}

	@Override
	public void setSelection(final int position) {
		// Same re-notification as the animated variant, for the one-argument overload.
		boolean sameItem = position == getSelectedItemPosition();
		super.setSelection(position);
		if (sameItem) {
			// Spinner does not report a selection of the currently selected item
			final AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
			if (listener != null) {
				listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
			}
		}
	}
}
