/*
 * Compose click handler that first closes the activation dialog, then submits an Activate action
 * carrying the media's serial code.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.compose.runtime.MutableState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationReactor

internal class ActivateMediaLambda(
    private val activationReactor: ActivationReactor?,
    private val mediaInfo: MediaInfo,
    private val showActivationDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showActivationDialog.value = false
        // With a null reactor nothing is submitted, so only the dialog closes.
        activationReactor?.submit(ActivationAction.Activate(mediaInfo.serialCode))
    }
}
