/*
 * Defines the app typography, overriding only body2 and leaving other styles at Material defaults,
 * plus a lyrics style.
 */
package jp.co.ixmevo.watermelon.ui.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val typography = Typography(
    body2 = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp
    ),
)

/**
 * Derived from body2 each time, so it keeps body2's family and weight but uses 12sp.
 */
val Typography.lyrics: TextStyle
    get() = body2.copy(fontSize = 12.sp)
