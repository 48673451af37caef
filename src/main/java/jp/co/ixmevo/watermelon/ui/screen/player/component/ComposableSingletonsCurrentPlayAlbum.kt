/*
 * Holds one shared composable lambda that draws a white back-arrow icon. Its content description
 * is null, so accessibility services treat the icon as decorative.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.component

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
internal object ComposableSingletonsCurrentPlayAlbum {
    @JvmField
    val lambda1: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = null,
            tint = Color.White,
        )
    }
}
