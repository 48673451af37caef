/*
 * Singleton holding one mutable flag that all callers share.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

/** バーコード読取フラグを保持するだけの object */
object AnalyticsForActivate {
    /**
     * Starts false, and this object never resets it.
     */
    var withBarcode = false
}
