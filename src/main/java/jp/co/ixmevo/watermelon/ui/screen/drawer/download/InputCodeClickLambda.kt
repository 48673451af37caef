/*
 * Function0 wrapper that forwards each invocation to the given click callback.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

class InputCodeClickLambda(private val onClick: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        this.onClick()
    }
}
