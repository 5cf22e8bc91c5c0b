/*
 * Splash screen whose extra background-loading hook is left empty, so it loads nothing further.
 */
package de.valbenix.radioapp;

public class SplashScreen extends BaseSplashScreen {

	@Override
	protected void loadAdditionalDataInBackground(boolean disable_internet) {
	}

}
