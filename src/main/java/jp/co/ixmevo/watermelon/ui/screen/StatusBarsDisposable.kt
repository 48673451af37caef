/*
 * Restores the status bar look that was saved before a screen changed it, returned as the cleanup
 * of a DisposableEffect.
 */
package jp.co.ixmevo.watermelon.ui.screen

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

internal class StatusBarsDisposable(
    private val insetsController: WindowInsetsControllerCompat,
    private val originLightBars: Boolean,
    private val window: Window,
    private val originColor: Int
) : DisposableEffectResult {
    /**
     * Runs when the effect ends, putting back the saved icon contrast and bar color.
     */
    override fun dispose() {
        insetsController.isAppearanceLightStatusBars = originLightBars
        window.statusBarColor = originColor
    }
}
