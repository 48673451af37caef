/*
 * Opens the search bar by setting the shared visibility state to true; calling it while the bar is
 * already open changes nothing.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.runtime.MutableState

/* compiled from: PlaylistScreen.kt */
internal class ShowSearchBarAction(private val showSearchBarDelegate: MutableState<Boolean>) : () -> Unit {

    override fun invoke() {
        showSearchBarDelegate.value = true
    }
}
