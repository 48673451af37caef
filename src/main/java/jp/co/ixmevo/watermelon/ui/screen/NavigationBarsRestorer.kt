/*
 * Holds the navigation bar values captured before an effect changed them, then writes them back
 * when that effect leaves composition.
 */
package jp.co.ixmevo.watermelon.ui.screen

import android.os.Build
import android.view.Window

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Restores the navigation bar's original appearance, color and contrast enforcement on dispose.
 */
internal class NavigationBarsRestorer(
    private val insetsController: WindowInsetsControllerCompat,
    private val originLightBars: Boolean,
    private val window: Window,
    private val originColor: Int,
    private val originEnforced: Boolean
): DisposableEffectResult {
    override fun dispose() {
        insetsController.isAppearanceLightNavigationBars = originLightBars
        window.navigationBarColor = originColor
        // The contrast enforcement property exists only from API 29, so older devices get back
        // only appearance and color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = originEnforced
        }
    }
}
