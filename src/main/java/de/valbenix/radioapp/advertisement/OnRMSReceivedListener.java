/*
 * Callback for an RMS request: onRMSReceived hands over a VAST object, onError reports failure.
 */
package de.valbenix.radioapp.advertisement;

import de.ralnelin.rms.VAST;

public interface OnRMSReceivedListener {
    void onRMSReceived(VAST vast);
    void onError();
}
