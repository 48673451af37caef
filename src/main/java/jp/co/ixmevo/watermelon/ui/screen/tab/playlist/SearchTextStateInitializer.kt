/*
 * Each call creates a new, independent MutableState holding the empty string, which serves as the
 * initial search query.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/* compiled from: PlaylistScreen.kt */
internal object SearchTextStateInitializer : () -> MutableState<String> {

    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
