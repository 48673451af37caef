/*
 * Creates a new mutable text state, starting empty, each time it is invoked.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object SearchTextState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
