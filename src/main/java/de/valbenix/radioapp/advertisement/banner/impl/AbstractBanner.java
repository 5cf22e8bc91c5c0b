/*
 * Remembers, per banner instance, whether the ad controller was already told this banner was
 * shown, so subclasses report one showing until the flag is reset.
 */
package de.valbenix.radioapp.advertisement.banner.impl;

import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.IBannerImplementation;

public abstract class AbstractBanner implements IBannerImplementation {

	private static final String TAG = "AbstractBanner";

	private boolean cappingAlreadyNotified = false;

	/**
	 * Only the first call notifies the controller; setCappingAlreadyNotified(false) re-arms it.
	 */
	protected void increaseCappingOnShowingBanner() {
		if (!cappingAlreadyNotified) {
			AdController.getInstance().notifyBannerShown();
			cappingAlreadyNotified = true;
		}
	}


	public boolean isCappingAlreadyNotified() {
		return cappingAlreadyNotified;
	}

	public void setCappingAlreadyNotified(boolean cappingAlreadyNotified) {
		this.cappingAlreadyNotified = cappingAlreadyNotified;
	}
}
