/*
 * Defines three colour families with four ARGB shades each. Basic, Highlight and Dark are fully
 * opaque (alpha 0xFF). Each Background reuses its Basic RGB with alpha 0xCF, which is 207/255,
 * about 81% opacity.
 */
package jp.co.ixmevo.watermelon.ui.theme

import androidx.compose.ui.graphics.Color

private const val rinLenBasic: Long = 0xFFE99D1AL
private const val lukaBasic: Long = 0xFFCD55D4L
private const val mikuBasic: Long = 0xFF4CC8D4L

val MikuBasic = Color(mikuBasic)
val MikuBackground = Color(0xCF4CC8D4L)
val MikuHighlight = Color(0xFF5CEDFAL)
val MikuDark = Color(0xFF2B8E98L)

val RinLenBasic = Color(rinLenBasic)
val RinLenBackground = Color(0xCFE99D1AL)
val RinLenHighlight = Color(0xFFFDC562L)
val RinLenDark = Color(0xFFB17414L)

val LukaBasic = Color(lukaBasic)
val LukaBackground = Color(0xCFCD55D4L)
val LukaHighlight = Color(0xFFF25CFAL)
val LukaDark = Color(0xFF932B99L)
