/*
 * Draws a volume slider between mute and volume-up icons and keeps it bound both ways to the
 * device volume through VolumeManager. The slider holds a fraction in its default 0 to 1 range.
 * Each change is scaled by the maximum volume and sent to the manager. A collector on the
 * manager's volume flow writes changes made elsewhere back into the same state. The manager is
 * created once and closed when the composable leaves composition.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VolumeMute
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@Composable
fun VolumeController(
    initialValue: Float? = null,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val volumeManager = remember { VolumeManager(context) }
    // The maximum is read once, so every later scaling uses the same divisor.
    val maxVolume = remember { volumeManager.maxVolume }
    // Uses initialValue when given, otherwise the current share of the maximum: with volume 7 of
    // 15 the slider starts near 0.47.
    var sliderPosition by remember { mutableStateOf(initialValue.takeIf { it != null } ?: (volumeManager.currentVolume.toFloat() / maxVolume)) }

    // Keyed on sliderPosition, so the effect restarts on every change: 0.47 times 15 rounds to 7.
    // A value that arrives from the flow also re-runs it, setting the volume it just reported.
    LaunchedEffect(sliderPosition) {
        volumeManager.setVolume((sliderPosition * maxVolume).roundToInt())
    }

    // Keep the slider in sync with volume changes made outside this composable.
    DisposableEffect(Unit) {
        coroutineScope.launch {
            volumeManager.volumeFlow().collect {
                sliderPosition = it.toFloat() / maxVolume
            }
        }
        // Releases the manager when this composable leaves composition.
        onDispose { volumeManager.close() }
    }

    Box(
        modifier = Modifier.padding(vertical = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Icon(
            modifier =
                Modifier.align(Alignment.CenterStart),
            imageVector = Icons.Default.VolumeMute,
            tint = Color.White,
            contentDescription = null
        )
        Slider(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 24.dp),
            value = sliderPosition,
            onValueChange = {
                sliderPosition = it
            },
            colors =
                SliderDefaults.colors(
                    thumbColor = Color.White,
                    activeTrackColor = Color.White,
                    inactiveTrackColor = Color.DarkGray.copy(alpha = 0.4f),
                ),
        )
        Icon(
            modifier =
                Modifier
                    .align(Alignment.CenterEnd),
            tint = Color.White,
            imageVector = Icons.Default.VolumeUp,
            contentDescription = null
        )
    }
}

@Preview
@Composable
private fun VolumeControllerPreview() {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // A fixed 0.5 makes the preview start halfway, whatever the current device volume is.
        VolumeController(0.5f)
    }
}
