/*
 * Writes each new query string from the search field into the shared search-text state, replacing
 * the previous value as given.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.runtime.MutableState

/* compiled from: PlaylistScreen.kt */
internal class SearchTextChangeHandler(private val searchTextDelegate: MutableState<String>) : (String) -> Unit {

    override fun invoke(it: String) {
        searchTextDelegate.value = it
    }
}
