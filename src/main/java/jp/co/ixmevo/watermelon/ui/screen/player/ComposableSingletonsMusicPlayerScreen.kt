/*
 * Holds fixed composable icons for the music player controls, each a single shared lambda value
 * that draws one drawable from the app's resources. All four use the same Icon call with a null
 * content description, 32 dp size and white tint. Only the drawable differs.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import jp.co.ixmevo.watermelon.R

object ComposableSingletonsMusicPlayerScreen {
    @JvmField
    val lambda1: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.music_previous_track),
            null,
            modifier = Modifier.size(32.dp),
            tint = Color.White
        )
    }
    @JvmField
    val lambda2: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.music_next_track),
            null,
            modifier = Modifier.size(32.dp),
            tint = Color.White
        )
    }
    @JvmField
    val lambda3: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.music_play),
            null,
            modifier = Modifier.size(32.dp),
            tint = Color.White
        )
    }
    @JvmField
    val lambda4: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.music_pause),
            null,
            modifier = Modifier.size(32.dp),
            tint = Color.White
        )
    }
}
