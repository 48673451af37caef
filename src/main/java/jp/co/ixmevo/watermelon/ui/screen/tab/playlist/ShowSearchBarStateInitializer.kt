/*
 * Creates a new search-bar visibility state that starts hidden (false); each call returns a
 * separate MutableState.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/* compiled from: PlaylistScreen.kt */
internal object ShowSearchBarStateInitializer : () -> MutableState<Boolean> {

    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
