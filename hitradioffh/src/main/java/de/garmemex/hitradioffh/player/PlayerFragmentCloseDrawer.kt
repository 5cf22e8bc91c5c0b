/*
 * Closes the end-edge drawer of the host activity's DrawerLayout; the fragment must be attached.
 */
package de.garmemex.hitradioffh.player

import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import de.garmemex.hitradioffh.R

internal fun PlayerFragment.closeDrawer()
{
    val drawerLayout = requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout)
    drawerLayout.closeDrawer(Gravity.END)
}
