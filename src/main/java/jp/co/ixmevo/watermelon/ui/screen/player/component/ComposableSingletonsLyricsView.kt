/*
 * Holds one shared composable lambda that draws the close-lyrics drawable as a white icon, 40 dp
 * square.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.component

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import jp.co.ixmevo.watermelon.R

@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
internal object ComposableSingletonsLyricsView {
    @JvmField
    val lambda1: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.close_lyrics_android),
            modifier = Modifier.size(40.dp),
            contentDescription = "",
            tint = Color.White,
        )
    }
}
