/*
 * Receives the outcome of an ad request: parsed data or error.
 */
package de.ralnelin.rms;

public interface RMSListener {
	void onAdReceived(VAST vastData);
	
	void onError();
}
