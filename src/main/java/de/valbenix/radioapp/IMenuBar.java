/*
 * Gives access to the activity's menu fragment, which holds the bar buttons.
 */
package de.valbenix.radioapp;

import de.valbenix.radioapp.fragments.IMenuFragment;

public interface IMenuBar {
	
	IMenuFragment getMenu();
	
}
