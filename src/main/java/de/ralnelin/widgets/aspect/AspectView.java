package de.ralnelin.widgets.aspect;

/**
 * A view that can size itself to an aspect ratio.
 */
public interface AspectView {

    float getAspectRatio();

    /**
     * @param aspectRatio                 width / height, or height / width when relative to height
     * @param aspectRatioRelativeToHeight whether the ratio is height / width
     */
    void setAspectRatio(float aspectRatio, boolean aspectRatioRelativeToHeight);

    void clearAspectRatio();
}
