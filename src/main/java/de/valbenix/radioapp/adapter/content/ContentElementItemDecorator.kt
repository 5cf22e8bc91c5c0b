/*
 * Adds spacing around the ContentElement items of a PagedContentElementAdapter, and paints
 * backgrounds into parts of that spacing. Dimensions and paints are read once at construction.
 * getItemOffsets sets left and right from two sidebar flags and the item's staggered-grid column,
 * then sets top and bottom from the element's margin and padding flags and its list position.
 * onDraw runs before the item views are drawn, so it paints a band behind
 * StaggeredPictureContentElement items and a strip in the bottom padding gap. Both methods do
 * nothing for other adapter types, and hasLayoutSidebar must be set by the owner.
 */
package de.valbenix.radioapp.adapter.content

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View

import de.ellefen.app.android.radio.R
import de.valbenix.radioapp.domain.model.content.BannerContentElement
import de.valbenix.radioapp.domain.model.content.base.ContentElement
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement
import de.valbenix.radioapp.view.pager.GalleryView

/**
 * An [RecyclerView.ItemDecoration] that will apply certain offsets (padding / marging) to the contend elements
 * that will be displayed in the recyclerview
 *
 * It will take values defined in the resoures and draws extra padding
 *
 */
class ContentElementItemDecorator(context: Context) : RecyclerView.ItemDecoration() {

    private val innerSpacingPadding: Int
    private val innerSpacingMargin: Int

    private val outterSpacingVertical: Int
    private val innerSpacingVertical: Int
    private val outterSpacingHorizontal: Int
    private val outterSpacingHorizontalToSidebar: Int

    private val backgroundColor: Int
    private val galleryBackgroundColor: Int

    private val galleryBackgroundPaint: Paint
    private val paddingPaint: Paint

    init {

        val resources = context.resources

        this.innerSpacingPadding = resources.getDimensionPixelSize(R.dimen.topics_news_inner_spacing_padding)
        this.innerSpacingMargin = resources.getDimensionPixelSize(R.dimen.topics_news_inner_spacing_margin)

        this.outterSpacingVertical = resources.getDimensionPixelSize(R.dimen.topics_news_outter_spacing_vertical)
        // Integer half of the outer vertical spacing, for example 16px gives 8px and 15px gives
        // 7px. It also serves as the inner gap on each side of a column in applyVerticalSpacing.
        this.innerSpacingVertical = outterSpacingVertical / 2
        this.outterSpacingHorizontal = resources.getDimensionPixelSize(R.dimen.topics_news_outter_spacing_horizontal)
        this.outterSpacingHorizontalToSidebar = resources.getDimensionPixelSize(R.dimen.topics_news_outter_spacing_horizontal_toSideBar)

        this.backgroundColor = resources.getColor(R.color.background_content)
        // Both paints read the same color resource, so the gallery band and the padding strip come
        // out in one color.
        this.galleryBackgroundColor = resources.getColor(R.color.background_content)

        this.galleryBackgroundPaint = Paint()
        galleryBackgroundPaint.color = galleryBackgroundColor

        this.paddingPaint = Paint()
        paddingPaint.color = backgroundColor
    }

    /**
     * Set from outside and combined with the adapter's layoutContainsSidebar. Both true zeroes the
     * left offset, while only this flag true switches the right outer spacing to the sidebar
     * value.
     */
    var hasLayoutSidebar = false

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        val adapter = parent.adapter
        if (adapter is PagedContentElementAdapter) {

            val layoutContainsSidebar = adapter.layoutContainsSidebar

            // state.itemCount drives the last-item check below, while adapter.itemCount bounds the
            // index, and the two can differ while the list changes.
            val itemCount = state.itemCount

            val layoutParames = view.layoutParams as RecyclerView.LayoutParams
            val childViewAdapterPosition = layoutParames.viewAdapterPosition

            val adapterItemCount = adapter.itemCount

            // Skips views whose adapter position is NO_POSITION, and positions beyond the current
            // list.
            if (childViewAdapterPosition != RecyclerView.NO_POSITION && childViewAdapterPosition < adapterItemCount) {


                val element = adapter.currentList!!

                val ce = element.snapshot()[childViewAdapterPosition]

                // Null snapshot entries get no offsets from this decorator.
                if (ce != null) {

                    // GalleryView receives the horizontal margin itself, so outRect.left and
                    // outRect.right stay untouched for it.
                    if (view is GalleryView) {

                        view.setOutterHorizontalMargin(outterSpacingHorizontal)

                    } else {
                        // Banners get no horizontal offsets and fill the full width.
                        if (ce !is BannerContentElement) {
                            //left and right calculation
                            val spanCount: Int
                            val spanIndex: Int
                            val isFullSpan: Boolean

                            val layoutManager = parent.layoutManager
                            val isStaggeredGrid = layoutManager is StaggeredGridLayoutManager
                            if (layoutManager is StaggeredGridLayoutManager) {

                                spanCount = layoutManager.spanCount
                                spanIndex = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex
                                isFullSpan = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan
                            } else {
                                // Any other layout manager is treated as one full-span column, so
                                // these span values are never used.
                                spanCount = RecyclerView.NO_POSITION
                                spanIndex = RecyclerView.NO_POSITION
                                isFullSpan = true
                            }



                            // This left value is overwritten by applyVerticalSpacing for items
                            // that do not span the full width in a staggered grid.
                            if (hasLayoutSidebar && layoutContainsSidebar) {
                                //we have a sidebar so all our positions are set to left here. The left is already set by the sidebar
                                outRect.left = 0


                            } else {
                                //no sidebar: apply the default out spacing
                                outRect.left = outterSpacingHorizontal
                            }

                            // When the layout has a sidebar but this content does not, the right
                            // outer edge uses the sidebar spacing instead of the normal horizontal
                            // spacing.
                            if (hasLayoutSidebar && !layoutContainsSidebar) {

                                if (isStaggeredGrid && !isFullSpan) {
                                    //we have a sidebar and the current view does not has a sidebar
                                    applyVerticalSpacing(outRect, spanCount, spanIndex, innerSpacingVertical, outterSpacingHorizontal, innerSpacingVertical, outterSpacingHorizontalToSidebar)
                                } else {
                                    //no to sidebar.
                                    outRect.right = outterSpacingHorizontalToSidebar
                                }
                            } else {


                                if (isStaggeredGrid && !isFullSpan) {
                                    //no sidebar and this view does not has a sidebar.
                                    //but the view uses the default grid layout.
                                    applyVerticalSpacing(outRect, spanCount, spanIndex, innerSpacingVertical, outterSpacingHorizontal, innerSpacingVertical, outterSpacingHorizontal)
                                } else {
                                    //no sidebar no staggeredgrid
                                    outRect.right = outterSpacingHorizontal
                                }
                            }
                        }
                    }


                    val hasGalleryViewPadding = ce is StaggeredPictureContentElement

                    //top and bottom calculation
                    //set bottom and top to zero

                    outRect.bottom = 0

                    // outRect is reused, so bottom is reset to 0 first, then margin and padding
                    // add up. With margin 8 and padding 4 the bottom is 12, and with padding alone
                    // it is 4.
                    if (ce.hasMarginBottom()) {
                        outRect.bottom = innerSpacingMargin
                    }

                    if (ce.hasPaddingBottom()) {
                        outRect.bottom += innerSpacingPadding
                    }

                    // Only the first item gets a top offset.
                    if(childViewAdapterPosition == 0) {
                        outRect.top = outterSpacingVertical
                    }

                    // The last item's bottom replaces, rather than adds to, any margin or padding.
                    // With outer spacing 16 it becomes 16, or 32 for a
                    // StaggeredPictureContentElement.
                    if (itemCount - 1 == childViewAdapterPosition) {
                        outRect.bottom = if (hasGalleryViewPadding) outterSpacingVertical * 2 else outterSpacingVertical
                    }
                }

            }
        }
    }

    /**
     * Reused for every padding strip, so drawing allocates no rect per child.
     */
    private val tempPaddingRect = Rect()


    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val itemCount = state.itemCount
        if (itemCount == 0) {
            return
        }

        val adapter = parent.adapter
        if (adapter is PagedContentElementAdapter) {
            val childCount = parent.childCount

            for (i in 0 until childCount) {
                val childView = parent.getChildAt(i)
                val childViewAdapterPosition = (childView.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
                // The adapter count is read per child and bounds the index, as in getItemOffsets.
                val currentItemCount = adapter.itemCount

                if (childViewAdapterPosition != RecyclerView.NO_POSITION && childViewAdapterPosition < currentItemCount) {

                    // Looks the element up through the adapter instead of the snapshot used in
                    // getItemOffsets.
                    val element = adapter.get(childViewAdapterPosition) as ContentElement
                    val hasGalleryViewPadding = element is StaggeredPictureContentElement

                    if (hasGalleryViewPadding) {
                        // The band spans the width inset by outer horizontal spacing on both
                        // sides. It reaches from innerSpacingVertical above the child to
                        // outterSpacingVertical below it, so it fills the gaps around the item.
                        val left = parent.left + outterSpacingHorizontal
                        val top = childView.top - innerSpacingVertical
                        //TODO we can adjust the sidebar at this point
                        val right = parent.right - outterSpacingHorizontal
                        val bottom = childView.bottom + outterSpacingVertical
                        val bounds = Rect()
                        bounds.set(left, top, right, bottom)
                        canvas.drawRect(bounds, galleryBackgroundPaint)
                    }

                    if (element.hasPaddingBottom()) {

                        // Covers the first innerSpacingPadding pixels directly under the child.
                        // Any bottom margin offset lies below this strip and stays unpainted.
                        tempPaddingRect.set(childView.left, childView.bottom, childView.right, childView.bottom + innerSpacingPadding)

                        canvas.drawRect(tempPaddingRect, paddingPaint)
                    }
                }

            }
        }
    }


    /**
     * Sets the horizontal offsets from the column index. For spanCount 3, column 0 gets outer left
     * and inner right, column 1 gets inner on both sides, and column 2 gets inner left and outer
     * right.
     */
    private fun applyVerticalSpacing(outRect: Rect, cellSpanCount: Int, column: Int, leftSpacingInnerColumn: Int, leftSpacingOuterColumn: Int, rightSpacingInnerColumn: Int, rightSpacingOuterColumn: Int) {

        val needsLeftMargin = column == 0
        // True for every column except the last one, which receives the outer right spacing.
        val needsRightMargin = column < cellSpanCount - 1

        if (needsLeftMargin) {
            outRect.left = leftSpacingOuterColumn
        } else {
            outRect.left = leftSpacingInnerColumn
        }

        if (needsRightMargin) {
            outRect.right = rightSpacingInnerColumn
        } else {
            outRect.right = rightSpacingOuterColumn
        }
    }
}
