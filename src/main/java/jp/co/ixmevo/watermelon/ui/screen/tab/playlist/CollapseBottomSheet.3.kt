package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.material.BottomSheetState
import androidx.compose.material.ExperimentalMaterialApi

import jp.co.ixmevo.watermelon.ui.screen.collapse

import kotlinx.coroutines.CoroutineScope

/* compiled from: PlaylistScreen.kt */
@OptIn(ExperimentalMaterialApi::class)
internal class CollapseBottomSheet(private val bottomSheetState: BottomSheetState) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument is unused. The collapse runs in the caller's coroutine, which suspends
     * until collapse returns.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        collapse(bottomSheetState, true)
    }
}
