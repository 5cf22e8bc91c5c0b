package de.ralnelin.advertisement.progress;

/**
 * Turns playback positions into quarter events: each of the quarters 1 to 3 is reported once,
 * when the position first reaches it. A jump past several quarters reports each one in order.
 * The end (quarter 4) is left to the caller, which sees the ended state.
 */
public class QuarterlyProgressAnalyzer {

    private final long durationMillis;
    private int reportedQuater;
    private OnQuaterProgressListener listener;

    public QuarterlyProgressAnalyzer(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public void setListener(OnQuaterProgressListener listener) {
        this.listener = listener;
    }

    public void updateProgressMillies(long position) {
        if (durationMillis <= 0) {
            return;
        }
        int quater = (int) Math.min(3, position * 4 / durationMillis);
        while (reportedQuater < quater) {
            reportedQuater++;
            if (listener != null) {
                listener.onProgressToQuater(reportedQuater);
            }
        }
    }
}
