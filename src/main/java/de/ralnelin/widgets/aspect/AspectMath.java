package de.ralnelin.widgets.aspect;

/**
 * Side lengths from an aspect ratio, which is width / height, or height / width when it is
 * relative to the height.
 */
public final class AspectMath {

    private AspectMath() {
    }

    public static int getWidthByRatio(final int height, final float ratio, final boolean relativeToHeight) {
        return Math.round(relativeToHeight ? height / ratio : height * ratio);
    }

    public static int getHeightByRatio(final int width, final float ratio, final boolean relativeToHeight) {
        return Math.round(relativeToHeight ? width * ratio : width / ratio);
    }
}
