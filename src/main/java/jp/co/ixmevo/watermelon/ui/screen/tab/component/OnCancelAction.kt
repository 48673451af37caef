/*
 * Wraps a cancel callback in a function object that forwards each invocation.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.component

private class OnCancelAction(
    private val onCancel: () -> Unit,
) : () -> Unit {
    override fun invoke() = onCancel()
}
