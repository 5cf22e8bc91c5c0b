package de.ralnelin.advertisement.prestream;

import android.view.ViewGroup;

/**
 * Implemented by the activity that hosts a prestream playback: it gives the container for the
 * companion ad and keeps other ads out of it while it is locked.
 */
public interface PrestreamActivityInterface {

    /**
     * @param lock {@code true} while a companion ad owns the container
     */
    void lockAdContainerForCompanionAd(boolean lock);

    void clearCompanionAdContainer();

    /**
     * @return the container for the companion ad, maybe {@code null}
     */
    ViewGroup getCompanionAdContainer();
}
