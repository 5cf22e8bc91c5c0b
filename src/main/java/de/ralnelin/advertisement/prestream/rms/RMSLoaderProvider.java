package de.ralnelin.advertisement.prestream.rms;

import de.ralnelin.rms.RMSLoader;

/**
 * Implemented by the application that holds the RMSLoader, so the tracker can reach it from a
 * context. The loader may be null while the app has not set it up.
 */
public interface RMSLoaderProvider {

    RMSLoader provideRMSLoader();
}
