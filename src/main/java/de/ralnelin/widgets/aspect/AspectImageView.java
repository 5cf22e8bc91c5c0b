/*
 * Image view that, once a ratio is set, measures itself to keep that aspect ratio inside the space
 * its parent offers. Until setAspectRatio is called, or after clearAspectRatio, measuring is left
 * to AppCompatImageView. Both setters request a layout so the next measure pass uses the new
 * state. onMeasure works on the size without padding and relies on AspectMath to turn one side
 * into the other, passing aspectRatioRelativeToHeight through.
 */
package de.ralnelin.widgets.aspect;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class AspectImageView extends AppCompatImageView implements AspectView {
    @SuppressWarnings("unused")
    private static final String TAG = AspectImageView.class.getSimpleName();
    private float aspectRatio;
    private boolean aspectRatioRelativeToHeight;
    /**
     * Whether onMeasure applies the ratio; set only by setAspectRatio and cleared by
     * clearAspectRatio.
     */
    private boolean containRatio;

    public AspectImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Attribute parsing is handed to AspectAttributes with this view, after the base view is
        // built.
        AspectAttributes.parseAttributes(context, attrs, R.styleable.AspectImageView, this);
    }

    public AspectImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        AspectAttributes.parseAttributes(context, attrs, R.styleable.AspectImageView, this);
    }

    @Override
    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public void setAspectRatio(final float aspectRatio, final boolean aspectRatioRelativeToHeight) {
        this.aspectRatio = aspectRatio;
        this.aspectRatioRelativeToHeight = aspectRatioRelativeToHeight;
        containRatio = true;

        requestLayout();
    }

    @Override
    public void clearAspectRatio() {
        containRatio = false;

        requestLayout();
    }

    /**
     * Sizes are computed with the padding subtracted, and the padding is added back at the end.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (!containRatio) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // AT_MOST counts as free here as well as UNSPECIFIED, so only an EXACTLY side is treated
        // as fixed.
        final boolean widthUnspecified = widthMode != MeasureSpec.EXACTLY;
        final boolean heightUnspecified = heightMode != MeasureSpec.EXACTLY;

        // padding
        final int pl = getPaddingLeft();
        final int pr = getPaddingRight();
        final int pt = getPaddingTop();
        final int pb = getPaddingBottom();
        // The spec sizes minus padding bound the content area; for a 400 by 300 spec with 10
        // padding on each side, the bounds are 380 by 280.
        final int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - pt - pb;
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - pl - pr;

        if (widthUnspecified && heightUnspecified) {
            final float vw = ((float) maxWidth) / maxHeight;
            final float ratio = aspectRatio;
            // Compares the available width-to-height proportion with the ratio. With bounds 600 by
            // 300, vw is 2.0, so a ratio of 1.5 takes this branch: height stays 300 and width is
            // derived from it, falling back to the full width when the derived width would not
            // fit.
            if (vw >= ratio) { // set height to max, width is not the problem
                final int height = maxHeight;
                final int width = AspectMath.getWidthByRatio(height, ratio, aspectRatioRelativeToHeight);
                if (width <= maxWidth) { // no over sized views
                    setMeasuredDimension(width, height);
                } else {
                    setMeasuredDimension(maxWidth, // resize considering max width
                            AspectMath.getHeightByRatio(maxWidth, aspectRatio, aspectRatioRelativeToHeight));
                }
            } else { // set width to max, height is not the problem
                final int width = maxWidth;
                final int height = AspectMath.getHeightByRatio(width, ratio, aspectRatioRelativeToHeight);
                if (height <= maxHeight) { // no over sized views
                    setMeasuredDimension(width, height);
                } else {
                    setMeasuredDimension(
                            AspectMath.getWidthByRatio(maxHeight, aspectRatio, aspectRatioRelativeToHeight),
                            maxHeight); // resize considering max height
                }
            }
        } else if (widthUnspecified) {
            // set to measured height with calculated width from ratio
            final int height = maxHeight;
            setMeasuredDimension(
                    AspectMath.getWidthByRatio(height, aspectRatio, aspectRatioRelativeToHeight),
                    height);
        } else if (heightUnspecified) {
            // set to measured width with calculated height from ratio
            final int width = maxWidth;
            setMeasuredDimension(width,
                    AspectMath.getHeightByRatio(width, aspectRatio, aspectRatioRelativeToHeight));
        } else {
            // With both sides fixed the ratio is not applied, and returning here skips adding
            // padding to a size the base class has already measured.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Adds the padding back onto the content size chosen above.
        setMeasuredDimension(getMeasuredWidth() + pl + pr, getMeasuredHeight() + pt + pb);
    }
}
