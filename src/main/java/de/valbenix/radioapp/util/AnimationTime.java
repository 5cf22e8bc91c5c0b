/*
 * Holds one shared animation timestamp in milliseconds, created lazily by getInstance; callers
 * store it with setTime and read it back with getTime, starting at 0.
 */
package de.valbenix.radioapp.util;

public class AnimationTime {
    private static AnimationTime time;

    private long currentAnimationTimeMillis = 0;

    public static AnimationTime getInstance() {
        if (time == null) {
            time = new AnimationTime();
        }
        return time;
    }

    public long getTime() {
        return currentAnimationTimeMillis;
    }

    public void setTime(long currentAnimationTimeMillis) {
        this.currentAnimationTimeMillis = currentAnimationTimeMillis;
    }
}
