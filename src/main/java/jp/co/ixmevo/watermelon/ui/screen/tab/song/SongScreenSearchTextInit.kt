/*
 * Creates the song screen's search text state, starting as an empty string.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.song

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

@Suppress("FunctionName")
internal fun SongScreenSearchTextInit(): MutableState<String> {
    return mutableStateOf("")
}
