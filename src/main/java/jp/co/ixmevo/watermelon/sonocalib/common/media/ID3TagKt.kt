@file:JvmName("ID3TagKt")

package jp.co.ixmevo.watermelon.sonocalib.common.media

/**
 * Tracks can have abstract numbers, such as `42/99`. Let's convert those in 42.
 */
internal fun String.toTrackNumber(): Int = try {
    val slashSeparator = indexOf("/")
    if (slashSeparator < 0) toInt()
    else substring(startIndex = 0, endIndex = slashSeparator).toInt()
} catch (exception: Exception) {
    // Any parse failure, such as an empty string or "A/5", yields 0.
    0
}
