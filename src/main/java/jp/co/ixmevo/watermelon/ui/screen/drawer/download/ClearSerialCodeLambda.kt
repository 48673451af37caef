package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.compose.runtime.MutableState
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationReactor

// Clears the entered serial code and puts the activation reactor back into stand-by
internal class ClearSerialCodeLambda(
    private val activationReactor: ActivationReactor?,
    private val serialCode: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        serialCode.value = ""
        // The field is emptied even when activationReactor is null; StandBy is then simply not
        // submitted.
        activationReactor?.submit(ActivationAction.StandBy)
    }
}
