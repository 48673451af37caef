/*
 * A panel layout that republishes each panel state change through panelStateBehavior and asks an
 * optional delegate, on every touch event, whether touch handling is enabled. A private observer
 * receives the state callbacks and pushes each non-null new state into its own subject. The init
 * block registers that observer and hands its subject, with this view, to b.f.a.i.a.b, ending in
 * panelStateSubject.
 */
package jp.co.ixmevo.watermelon.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class SlidingUpPanelLayout(context: Context?, attrs: AttributeSet?) : b.d.a.b(context, attrs) {
    private val panelStateSubject: c.a.j0.d<b.d.a.b.f> = c.a.j0.a.w0<b.d.a.b.f>()

    public val panelStateBehavior: c.a.j0.d<b.d.a.b.f>
        get() = this.panelStateSubject

    public var touchEventDelegate: TouchEventDelegate? = null

    public override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // The delegate is asked again before every dispatched event, so its answer can change
        // mid-session. With no delegate, touch stays enabled.
        this.setTouchEnabled(this.touchEventDelegate?.isTouchEnabled() ?: true)
        return super.dispatchTouchEvent(event)
    }

    interface TouchEventDelegate {
        fun isTouchEnabled(): Boolean
    }

    init {
        // Relays the panel state changes into panelStateBehavior
        val panelSlideListener = PanelStateObserver()
        this.o(panelSlideListener)
        b.f.a.i.a.b(panelSlideListener.stateSubject, this).f(this.panelStateSubject)
    }

    private class PanelStateObserver : b.d.a.b.e {
        val stateSubject: c.a.j0.d<b.d.a.b.f> = c.a.j0.a.w0<b.d.a.b.f>()

        /**
         * Slide offsets are ignored, and only state transitions are forwarded.
         */
        override fun a(panel: View?, slideOffset: Float) {}

        override fun b(panel: View?, previousState: b.d.a.b.f?, newState: b.d.a.b.f?) {
            // A null new state is dropped rather than emitted.
            newState?.let { stateSubject.c(it) }
        }
    }
}
