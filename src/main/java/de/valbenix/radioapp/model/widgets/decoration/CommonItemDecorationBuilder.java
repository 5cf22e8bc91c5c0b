/*
 * Collects item spacing in pixels, given directly or read from dimension resources, and turns it
 * into a SpacingItemDecoration through build(). Calling divider(...) moves on to the inner
 * DividerItemDecorationBuilder, which keeps a reference to this builder and passes it to
 * DividerItemDecoration, whose superclass constructor copies the spacing from it. Every setter
 * returns the builder so calls can be chained, and a later call overwrites an earlier one for the
 * same side. For example, horizontalSpacing(8) followed by leftSpacing(4) leaves left at 4 and
 * right at 8. Fields are package-private so the decoration constructors in this package can read
 * them directly.
 */
package de.valbenix.radioapp.model.widgets.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class CommonItemDecorationBuilder {
    /**
     * Side spacings in pixels. Each stays 0 unless a setter assigns it.
     */
    int left;
    int top;
    int right;
    int bottom;

    /**
     * Set to true only by outterVerticalSpacingFromResource. When it is true, the decoration
     * replaces the first item's top and the last item's bottom with outterTop and outterBottom.
     */
    boolean useOutterSpacing;
    int outterTop;
    int outterBottom;

    /**
     * Taken once in the constructor and used by every *FromResource method, including those of the
     * inner builder.
     */
    private final Resources resources;
    /**
     * Kept so divider(int) can load a drawable by resource id.
     */
    private Context context;

    public CommonItemDecorationBuilder(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    public CommonItemDecorationBuilder leftSpacing(int leftSpacing) {
        left = leftSpacing;
        return this;
    }

    public CommonItemDecorationBuilder topSpacing(int topSpacing) {
        top = topSpacing;
        return this;
    }

    public CommonItemDecorationBuilder rightSpacing(int rightSpacing) {
        right = rightSpacing;
        return this;
    }

    public CommonItemDecorationBuilder bottomSpacing(int bottomSpacing) {
        bottom = bottomSpacing;
        return this;
    }

    /**
     * Writes one value to both sides, so horizontalSpacing(6) gives left 6 and right 6.
     */
    public CommonItemDecorationBuilder horizontalSpacing(int spacing) {
        left = spacing;
        right = left;
        return this;
    }

    public CommonItemDecorationBuilder verticalSpacing(int spacing) {
        top = spacing;
        bottom = top;
        return this;
    }

    public CommonItemDecorationBuilder leftSpacingFromResource(int leftSpacingResourceId) {
        // getDimensionPixelSize converts the dimension for the current display density and rounds
        // it to whole pixels.
        left = resources.getDimensionPixelSize(leftSpacingResourceId);
        return this;
    }

    public CommonItemDecorationBuilder topSpacingFromResource(int topSpacingResourceId) {
        top = resources.getDimensionPixelSize(topSpacingResourceId);
        return this;
    }

    public CommonItemDecorationBuilder rightSpacingFromResource(int rightSpacingResourceId) {
        right = resources.getDimensionPixelSize(rightSpacingResourceId);
        return this;
    }

    public CommonItemDecorationBuilder bottomSpacingFromResource(int bottomSpacingResourceId) {
        bottom = resources.getDimensionPixelSize(bottomSpacingResourceId);
        return this;
    }

    public CommonItemDecorationBuilder horizontalSpacingFromResource(int horizontalSpacingResourceId) {
        left = resources.getDimensionPixelSize(horizontalSpacingResourceId);
        right = left;
        return this;
    }

    public CommonItemDecorationBuilder verticalSpacingFromResource(int verticalSpacingResourceId) {
        top = resources.getDimensionPixelSize(verticalSpacingResourceId);
        bottom = top;
        return this;
    }

    /**
     * Top and bottom outer spacing share one resource and so always get the same value here.
     */
    public CommonItemDecorationBuilder outterVerticalSpacingFromResource(int outterVerticalSpacingResourceId) {
        int outterVerticalSpacing = resources.getDimensionPixelSize(outterVerticalSpacingResourceId);
        useOutterSpacing = true;
        outterTop = outterVerticalSpacing;
        outterBottom = outterVerticalSpacing;
        return this;
    }

    /**
     * The decoration copies these fields in its constructor, so builder calls made after build()
     * do not change it.
     */
    public SpacingItemDecoration build() {
        return new SpacingItemDecoration(this);
    }

    /**
     * Spacing calls made on this builder before the inner build() still take effect, because the
     * inner builder reads this instance only when it builds.
     */
    public DividerItemDecorationBuilder divider(Drawable dividerDrawable) {
        return new DividerItemDecorationBuilder(this, dividerDrawable);
    }

    public DividerItemDecorationBuilder divider(int dividerDrawableResourceId) {
        // ContextCompat.getDrawable resolves the resource against the stored context's theme.
        Drawable dividerDrawable = ContextCompat.getDrawable(context, dividerDrawableResourceId);
        return new DividerItemDecorationBuilder(this, dividerDrawable);
    }

    /**
     * Inner, non-static class: its *FromResource methods use the enclosing builder's resources
     * field.
     */
    public class DividerItemDecorationBuilder {
        CommonItemDecorationBuilder spacingItemDecorationBuilder;
        Drawable dividerDrawable;
        /**
         * Defaults to false, which gives the last item neither a divider nor extra offset.
         */
        boolean drawLastDivider;
        int dividerPaddingLeft;
        int dividerPaddingRight;
        /**
         * Defaults to false, in which case the divider is painted inside the existing bottom
         * spacing and adds no room of its own.
         */
        boolean addDividerOffsetBounds;
        /**
         * Null or empty means every view type gets a divider.
         */
        int[] viewTypesWithDivider;

        public DividerItemDecorationBuilder(
                CommonItemDecorationBuilder spacingItemDecorationBuilder,
                Drawable dividerDrawable) {
            this.spacingItemDecorationBuilder = spacingItemDecorationBuilder;
            this.dividerDrawable = dividerDrawable;
        }

        public DividerItemDecorationBuilder drawLastDivider() {
            drawLastDivider = true;
            return this;
        }

        public DividerItemDecorationBuilder addDividerOffsetBounds() {
            addDividerOffsetBounds = true;
            return this;
        }

        public DividerItemDecorationBuilder dividerPaddingLeft(int dividerPaddingLeft) {
            this.dividerPaddingLeft = dividerPaddingLeft;
            return this;
        }

        public DividerItemDecorationBuilder dividerPaddingRight(int dividerPaddingRight) {
            this.dividerPaddingRight = dividerPaddingRight;
            return this;
        }

        public DividerItemDecorationBuilder dividerPaddingLeftFromResource(int dividerPaddingLeftResourceId) {
            dividerPaddingLeft = resources.getDimensionPixelSize(dividerPaddingLeftResourceId);
            return this;
        }

        public DividerItemDecorationBuilder dividerPaddingRightFromResource(int dividerPaddingRightResourceId) {
            dividerPaddingRight = resources.getDimensionPixelSize(dividerPaddingRightResourceId);
            return this;
        }

        public DividerItemDecorationBuilder viewTypesWithDivider(int[] viewTypesWithDivider) {
            this.viewTypesWithDivider = viewTypesWithDivider;
            return this;
        }

        /**
         * The returned decoration is also a SpacingItemDecoration and carries the outer builder's
         * spacing.
         */
        public DividerItemDecoration build(){
            return new DividerItemDecoration(this);
        }
    }
}
