/*
 * Hands the URL to the view model's web view change handler.
 */
package de.garmemex.hitradioffh.player

internal fun PlayerFragment.setCurrentUrl(url: String)
{
    playerFragmentViewModel.onChangeWebView(url)
}
