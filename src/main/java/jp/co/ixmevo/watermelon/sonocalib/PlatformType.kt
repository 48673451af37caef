/*
 * Lists the platforms `Platform.type` can report; `IS_ANDROID` and `IS_IOS` compare against it.
 */
package jp.co.ixmevo.watermelon.sonocalib

enum class PlatformType {
    Android,
    iOS
}
