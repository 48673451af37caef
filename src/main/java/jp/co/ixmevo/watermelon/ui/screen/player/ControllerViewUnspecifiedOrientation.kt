/*
 * Callable that resets the activity's requested orientation to unspecified, so the system chooses
 * orientation again.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import android.app.Activity
import android.content.pm.ActivityInfo

internal class ControllerViewUnspecifiedOrientation(
    private val activity: Activity
) : () -> Unit {
    override fun invoke() {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
