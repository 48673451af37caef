/*
 * Holds fixed composable content for the movie player as shared values in one object, so each
 * piece is a single lambda instance rather than one built anew wherever it is used. One field
 * shows TopAppBar inside an AnimatedVisibilityScope, one draws nothing, and each of the rest draws
 * one Material icon with a null content description.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsMoviePlayerScreen {
    @JvmField
    val lambda1: @Composable AnimatedVisibilityScope.() -> Unit = {
        TopAppBar()
    }
    @JvmField
    val lambda2: @Composable () -> Unit = {}
    @JvmField
    val lambda3: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, null)
    }
    @JvmField
    val lambda4: @Composable () -> Unit = {
        Icon(
            Icons.Default.Fullscreen, null,
            modifier = Modifier.size(24.dp)
        )
    }
    @JvmField
    val lambda5: @Composable () -> Unit = {
        Icon(
            Icons.Default.FullscreenExit, null,
            modifier = Modifier.size(24.dp)
        )
    }
    @JvmField
    val lambda6: @Composable () -> Unit = {
        Icon(
            Icons.Default.PlayArrow, null,
            modifier = Modifier.size(56.dp)
        )
    }
    @JvmField
    val lambda7: @Composable () -> Unit = {
        Icon(
            Icons.Default.Pause, null,
            modifier = Modifier.size(56.dp)
        )
    }
    @JvmField
    val lambda8: @Composable () -> Unit = {
        Icon(
            Icons.Default.Replay10, null,
            modifier = Modifier.size(32.dp)
        )
    }
    @JvmField
    val lambda9: @Composable () -> Unit = {
        Icon(
            Icons.Default.Forward10, null,
            modifier = Modifier.size(32.dp)
        )
    }
}
