/*
 * A spinner for choosing a salutation, where position 0 means no choice and positions 1 and 2 map
 * to the stored profile values "Herr" and "Frau". Profile values pass through
 * getProfileConfigurationValue and setSelectionFromProfileConfiguration. Both setSelection
 * overrides also tell the listener when the already selected position is chosen again, so
 * resetting or restoring a value always produces a callback. The static helper loads the displayed
 * choices from a string array resource.
 */
package de.valbenix.radioapp.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.AdapterView;

import de.ellefen.app.android.radio.R;

import java.util.ArrayList;
import java.util.List;

public class SalutationSpinner extends AppCompatSpinner {

	public SalutationSpinner(final Context context) {
		super(context);
	}

	public SalutationSpinner(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public SalutationSpinner(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Position 0 stands for "no salutation". Because setSelection is overridden, the listener
	 * fires even when position 0 is already selected.
	 */
	public void setUnselected() {
		setSelection(0);
	}

	/**
	 * Any position other than 1 or 2 returns null, including the unselected position 0.
	 */
	public String getProfileConfigurationValue() {
		switch (getSelectedItemPosition()) {
			case 1:
				return "Herr";
			case 2:
				return "Frau";
		}
		return null;
	}

	/**
	 * Null or unrecognised strings fall back to position 0. For example, "Frau" selects 2, while
	 * "Dr" or null selects 0.
	 */
	public void setSelectionFromProfileConfiguration(final String profileConfigValue) {
		int selectionIndex = 0;
		if (profileConfigValue != null) {
			if ("Herr".equals(profileConfigValue)) {
				selectionIndex = 1;
			} else if ("Frau".equals(profileConfigValue)) {
				selectionIndex = 2;
			}
		}
		setSelection(selectionIndex);
	}

	@Override
	public void setSelection(final int position, final boolean animate) {
		// The comparison must happen before the super call, because afterwards the selected
		// position already equals the requested one.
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

	/**
	 * The returned list follows the order of the resource array, and that order is what the
	 * positions 1 and 2 above index into.
	 */
	public static List<String> getDropdownChoices(Context context) {
		final String[] dropdownChoices = context.getResources().getStringArray(R.array.salutation_dropdown_choices);
		final ArrayList<String> dropdownChoicesList = new ArrayList<>();
		for (String choice : dropdownChoices) {
			dropdownChoicesList.add(choice);
		}
		return dropdownChoicesList;
	}
}
