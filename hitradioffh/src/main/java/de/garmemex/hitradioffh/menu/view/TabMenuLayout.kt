/*
 * Builds a horizontal tab bar in which each tab is a BadgedBottomNavigationOption holding an
 * inflated icon-and-title view. addTabItem inserts the tabs and may mark one as active.
 * setActiveTab and setActiveTabById later move the active state, and updateBadgeForView toggles a
 * badge by view id. The active option is stored as the layout's tag, and it is shown opaque and
 * selected while the other tabs stay at half alpha.
 */
package de.garmemex.hitradioffh.menu.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.glide.loadUrl
import de.garmemex.hitradioffh.menu.api.TabItem
import de.garmemex.hitradioffh.player.BadgedBottomNavigationOption

/**
 * Tab bar of the player screen: one BadgedBottomNavigationOption per TabItem, side by side. The
 * active tab is opaque, the others half transparent; the layout keeps the active tab view as its
 * tag.
 */
class TabMenuLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
    }

    /**
     * The option's own tag holds the TabItem, while the layout's tag holds the active option.
     * viewId is the key that the id-based methods below look up.
     */
    fun addTabItem(item: TabItem, viewId: Int, index: Int, clickListener: View.OnClickListener, isActive: Boolean) {
        val option = BadgedBottomNavigationOption(context)
        option.id = viewId
        option.tag = item
        option.setOnClickListener(clickListener)
        val tab = LayoutInflater.from(context).inflate(R.layout.tab_menu_item, option, false)
        tab.findViewById<ImageView>(R.id.tabItemIcon).loadUrl(item.icon)
        tab.findViewById<TextView>(R.id.tabItemTitle).text = item.tabTitle
        option.addView(tab)
        // The index is clamped to the current child count, so an index past the end appends: index
        // 5 with 2 children inserts at 2. Zero width with weight 1 splits the bar evenly.
        addView(option, index.coerceAtMost(childCount), LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        option.alpha = if (isActive) 1f else 0.5f
        option.isSelected = isActive
        if (isActive) tag = option
        // A false badge flag skips the call, so this only ever adds a badge.
        if (item.badge) option.setShowBadge(true)
    }

    fun setActiveTab(view: View) {
        for (i in 0 until childCount) {
            // The match is by reference. If the view is not a child, every tab drops to half
            // alpha, but the view still becomes the tag.
            getChildAt(i).alpha = if (getChildAt(i) == view) 1f else 0.5f
            getChildAt(i).isSelected = getChildAt(i) == view
        }
        tag = view
    }

    fun setActiveTabById(viewId: Int) {
        // An id that is not found leaves the tabs and the tag unchanged.
        findViewById<View>(viewId)?.let { setActiveTab(it) }
    }

    fun updateBadgeForView(viewId: Int, showBadge: Boolean) {
        findViewById<BadgedBottomNavigationOption>(viewId)?.setShowBadge(showBadge)
    }
}
