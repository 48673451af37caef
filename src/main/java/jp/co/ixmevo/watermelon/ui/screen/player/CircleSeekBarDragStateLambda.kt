/*
 * Wraps a (Boolean, Float) callback in a class that forwards each call unchanged.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

private class CircleSeekBarDragStateLambda(
    private val onChangeDragState: (Boolean, Float) -> Unit,
) : (Boolean, Float) -> Unit {

    override fun invoke(dragging: Boolean, value: Float) {
        onChangeDragState(dragging, value)
    }
}
