/*
 * Two layer keys, main and secondary text, for marquee content.
 */
package jp.co.ixmevo.watermelon.ui.component

enum class MarqueeLayers {
    MainText,
    SecondaryText
}
