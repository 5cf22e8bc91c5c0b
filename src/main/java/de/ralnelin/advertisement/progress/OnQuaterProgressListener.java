package de.ralnelin.advertisement.progress;

/**
 * Told by QuarterlyProgressAnalyzer when playback passes a quarter (1, 2 or 3) of its duration.
 */
public interface OnQuaterProgressListener {
    void onProgressToQuater(int quater);
}
