/*
 * The host's animation frame delay: Robolectric 4.18's Choreographer answers ValueAnimator's
 * getFrameDelay() with a Duration where the framework method returns milliseconds, so the call
 * fails to link. This gives the framework's own default, 10 ms. robolectric.properties installs it.
 */
package host

import android.animation.ValueAnimator
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowValueAnimator

@Implements(ValueAnimator::class)
class FrameDelay : ShadowValueAnimator() {
    companion object {
        @JvmStatic
        @Implementation
        fun getFrameDelay(): Long = 10
    }
}
