/*
 * Callable that, when invoked, requests landscape orientation for the activity; a null activity
 * makes it do nothing.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import android.app.Activity
import android.content.pm.ActivityInfo

internal class ControllerViewLandscape(
    private val activity: Activity?
) : () -> Unit {
    override fun invoke() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
}
