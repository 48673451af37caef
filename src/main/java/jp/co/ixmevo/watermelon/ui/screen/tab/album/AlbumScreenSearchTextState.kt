/*
 * Creates a new query state that starts empty, in the no-argument shape that remember takes as its
 * initializer.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AlbumScreenSearchTextState : () -> MutableState<String> {
    override fun invoke() = mutableStateOf("")
}
