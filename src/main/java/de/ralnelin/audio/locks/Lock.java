package de.ralnelin.audio.locks;

/**
 * A system lock that LockManager holds while audio plays.
 */
public interface Lock {
    void acquire();

    void release();

    boolean isHeld();
}
