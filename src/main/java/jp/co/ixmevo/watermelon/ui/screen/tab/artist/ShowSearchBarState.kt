/*
 * Creates a new Boolean state that starts false each time it is invoked.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ShowSearchBarState : () ->  MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
