package de.ralnelin.advertisement.adconfig.random;

/**
 * The range [rangeStart, rangeEnd] that the entry at index owns within {@link WeightRanges}.
 */
public class WeightRange {

    private int index;
    private int rangeStart;
    private int rangeEnd;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }
}
