/*
 * Creates a new search bar visibility state that starts hidden, in the no-argument shape remember
 * takes as its initializer.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AlbumScreenShowSearchBarState : () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(false)
}
