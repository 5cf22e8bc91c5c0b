package de.garmemex.hitradioffh.misc

/**
 * A fragment that handles the back key itself; true when it consumed the press.
 */
interface OnBackPressed {
    fun onBackPressed(): Boolean
}
