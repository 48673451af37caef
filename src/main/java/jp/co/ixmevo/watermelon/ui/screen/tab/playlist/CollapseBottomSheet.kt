package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.material.BottomSheetState
import androidx.compose.material.ExperimentalMaterialApi

import jp.co.ixmevo.watermelon.ui.screen.collapse

import kotlinx.coroutines.CoroutineScope

/**
 * BottomSheetState を折りたたみ状態 (collapsed) へ遷移させる。
 * Suspends, so it must be called from a coroutine, not directly in composition.
 */
suspend fun BottomSheetState.collapseBottomSheet() {
    collapse(true)
}

/* compiled from: PlaylistScreen.kt */
@OptIn(ExperimentalMaterialApi::class)
internal class CollapseBottomSheet(private val bottomSheetState: BottomSheetState) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument is unused. The collapse runs in the caller's coroutine, which suspends
     * until collapse returns.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        bottomSheetState.collapse(true)
    }
}
