/*
 * Closes the search bar by setting the shared visibility state to false and emptying the shared
 * query text, so the next search starts blank.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.runtime.MutableState

/* compiled from: PlaylistScreen.kt */
internal class CloseSearchAction(
    private val showSearchBarDelegate: MutableState<Boolean>,
    private val searchTextDelegate: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        showSearchBarDelegate.value = false
        searchTextDelegate.value = ""
    }
}
