/*
 * sync does nothing here and is deprecated with the message "Only for iOS".
 */
package jp.co.ixmevo.watermelon.sonocalib.common.media

class MediaSynchronizerImpl : MediaSynchronizer {
    @Deprecated("Only for iOS")
    override fun sync() {}
}
