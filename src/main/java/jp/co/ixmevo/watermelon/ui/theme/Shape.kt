/*
 * Supplies Material Shapes with 4, 8 and 16 dp rounded corners, plus a dialog corner shape that
 * depends on the device's Android version.
 */
package jp.co.ixmevo.watermelon.ui.theme

import android.os.Build
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

val Shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(8.dp),
    large = RoundedCornerShape(16.dp)
)

/**
 * The receiver's own sizes are ignored; the first match wins: API 31 (Android 12) and up gets 24
 * dp, API 29–30 gets 8 dp, older gets 4 dp.
 */
val Shapes.dialog: RoundedCornerShape
    get() = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> RoundedCornerShape(24.dp)
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> RoundedCornerShape(8.dp)
        else -> RoundedCornerShape(4.dp)
    }
