package de.garmemex.hitradioffh.player

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import de.garmemex.hitradioffh.R

/**
 * One option of the tab bar: its content (icon and title) as the first child, and while a badge
 * is shown a red dot as the second child in the top end corner.
 */
class BadgedBottomNavigationOption @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var badge: View? = null

    fun setShowBadge(showBadge: Boolean) {
        if (showBadge && badge == null) {
            val size = (8 * resources.displayMetrics.density).toInt()
            badge = View(context).apply { setBackgroundResource(R.drawable.tab_badge) }
            addView(badge, LayoutParams(size, size, Gravity.TOP or Gravity.END))
        } else if (!showBadge && badge != null) {
            removeView(badge)
            badge = null
        }
    }
}
