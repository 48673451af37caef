/*
 * Creates the search bar visibility state, starting hidden; the top bar's action later sets it
 * true.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.song

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

@Suppress("FunctionName")
internal fun SongScreenShowSearchBarInit(): MutableState<Boolean> {
    return mutableStateOf(false)
}
