/*
 * Callable that finishes the given activity when invoked, closing that screen.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import android.app.Activity

internal class TopAppBarFinish(
    private val activity: Activity
) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
