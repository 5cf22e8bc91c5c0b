/*
 * Application class of the radio app; all behaviour comes from BaseApplication.
 */
package de.valbenix.radioapp;

public class RadioApplication extends BaseApplication {

	public RadioApplication() {
		super();
	}
}
