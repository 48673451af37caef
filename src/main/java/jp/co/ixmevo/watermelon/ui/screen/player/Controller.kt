/*
 * Builds the player screen's controller section in Compose from a PlaybackState and turns user
 * input into actions for an optional PlaybackReactor. Title shows the current song's title, artist
 * and album, Controller shows play/pause, skip and a circular seek bar, Buttons shows repeat,
 * shuffle, album and share buttons, and Volume shows the volume control. Controller polls the
 * playback position while playing, converts it to seek-bar progress and submits a Seek only when a
 * drag ends. Playback actions go through playbackReactor?.submit, so with a null reactor those
 * buttons render but do nothing. The composables only read playbackState and never write to it.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PauseCircleFilled
import androidx.compose.material.icons.filled.PlayCircleFilled
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.extension.toDuration
import jp.co.ixmevo.watermelon.common.extension.toProgress
import jp.co.ixmevo.watermelon.common.extension.toRemainingTime
import jp.co.ixmevo.watermelon.sonocalib.data.RepeatMode
import jp.co.ixmevo.watermelon.sonocalib.data.ShuffleMode
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackActionForMusic
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.ui.component.MarqueeText
import jp.co.ixmevo.watermelon.ui.screen.player.component.CircleSeekBar
import jp.co.ixmevo.watermelon.ui.screen.player.component.VolumeController
import kotlinx.coroutines.delay

/**
 * コントローラーセクションの UI を表します
 */
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
class Controller(
    val playbackState: PlaybackState,
    val playbackReactor: PlaybackReactor?,
    val onClickAlbum: () -> Unit,
) {
    /**
     * 再生中の情報を表示します
     */
    @Composable
    fun Title() {
        val currentSong = playbackState.music.current
        // The song is re-read whenever the current song changes, so the album remembered below is
        // recomputed only when a different song starts.
        val song = remember(currentSong) {
            playbackState.music.current
        }
        val currentAlbum = remember(song) {
            // The album is obtained by invoking a function on the song, and remembering it means
            // that call runs once per song rather than on every recomposition.
            song?.album?.invoke()
        }

        val title = song?.title ?: ""
        // A null song or artist gives an empty string, while an empty artist name is replaced by
        // the unknown_artist resource.
        val artist = song?.artist?.let {
            if (it.isEmpty()) stringResource(id = R.string.unknown_artist) else it
        } ?: ""
        val album = currentAlbum?.title ?: ""

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            MarqueeText(
                text = title,
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                style = MaterialTheme.typography.body1,
                textAlign = TextAlign.Center
            )
            // The separator is always shown, so artist "A" with no album displays as "A  -  ".
            MarqueeText(
                text = "$artist  -  $album",
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                style = MaterialTheme.typography.body2,
                textAlign = TextAlign.Center
            )
        }
    }

    /**
     * 曲の前後送りや再生・停止ボタンを表す UI を表します
     */
    @Composable
    fun Controller() {
        // Duration starts at 1.0 and falls back to 1 when there is no song, so the seek and time
        // arithmetic below never multiplies by zero.
        var duration by remember {
            mutableStateOf(1.0)
        }
        // This is a local copy of the playback position that is refreshed by polling, because
        // reading playbackState alone would not schedule updates.
        var currentPosition by remember { mutableStateOf(playbackState.music.currentPosition) }
        var progress by remember { mutableStateOf(0f) }
        var isDragging by remember { mutableStateOf(false) }

        // Keyed on playingMode, so the effect restarts on each mode change; it copies the position
        // every 100 ms only while the mode is PLAY and exits otherwise, which freezes the
        // displayed position while paused.
        LaunchedEffect(Unit, playbackState.music.playingMode) {
            while (playbackState.music.playingMode == PlaybackState.PlayingMode.PLAY) {
                delay(100L)
                currentPosition = playbackState.music.currentPosition
            }
        }

        // The position is converted to progress only when no drag is in progress, so polling does
        // not move the thumb out from under the user's finger; with no song the progress is 0.
        LaunchedEffect(currentPosition) {
            if (!isDragging) {
                progress =
                    playbackState.music.current?.let { currentPosition.toProgress(it.duration) }
                        ?: 0f
            }
        }

        // When the song changes, duration is reset from the new song and progress returns to 0
        // until the next polled position arrives.
        LaunchedEffect(playbackState.music.current) {
            duration = playbackState.music.current?.duration ?: 1.toDouble()
            progress = 0f
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // While dragging, the skip buttons are replaced by the elapsed and remaining time for
            // the dragged position.
            if (isDragging) {
                Duration(duration, progress)
            } else {
                PrevButton()
            }
            Box(contentAlignment = Alignment.Center) {
                // A Seek is submitted only on release (the flag is false), so a drag sends one
                // seek and not a stream; for example, duration 200.0 and value 0.25 give
                // Seek(50000).
                CircleSeekBar(progress) { it, value ->
                    isDragging = it
                    if (!it) {
                        playbackReactor?.submit(
                            PlaybackActionForMusic.Seek((duration * value * 1000).toInt())
                        )
                    }
                    // Progress follows the drag value in both cases, so the thumb stays where it
                    // was released until polling updates it again.
                    progress = value
                }
                // Any mode other than PLAY shows the Play button.
                if (playbackState.music.playingMode == PlaybackState.PlayingMode.PLAY) {
                    PauseButton()
                } else {
                    PlayButton()
                }
            }
            if (isDragging) {
                RemainingTime(duration, progress)
            } else {
                NextButton()
            }
        }
    }

    /**
     * The inner call passes a modifier argument, so it resolves to the imported component rather
     * than to this wrapper; the wrapper fixes the seek bar's size at 120 dp.
     */
    @Composable
    private fun CircleSeekBar(progress: Float, onChangeDragState: (Boolean, Float) -> Unit) {
        CircleSeekBar(modifier = Modifier.size(120.dp),
            progress = progress,
            onChangeDragState = { it, value ->
                onChangeDragState(it, value)
            })
    }

    @Composable
    private fun Duration(duration: Double, progress: Float) {
        // The elapsed time is progress times duration, so 0.25 × 200.0 gives 50.0 before it is
        // formatted.
        Text(
            text = (progress * duration).toDuration(),
            modifier = Modifier
                .defaultMinSize(minWidth = 32.dp)
                .wrapContentWidth(),
            color = Color.White,
            style = MaterialTheme.typography.subtitle2,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }

    @Composable
    private fun RemainingTime(duration: Double, progress: Float) {
        // The remaining time is duration minus elapsed, so 200.0 − 50.0 gives 150.0.
        Text(
            text = (duration - (progress * duration)).toRemainingTime(),
            modifier = Modifier
                .defaultMinSize(minWidth = 32.dp)
                .wrapContentWidth(),
            color = Color.White,
            style = MaterialTheme.typography.subtitle2,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }

    @Composable
    fun Buttons(modifier: Modifier = Modifier) {
        // The four auxiliary buttons are spaced evenly across the full width.
        Row(
            modifier = modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            RepeatButton()

            ShuffleButton()

            AlbumButton()

            TwitterButton()
        }
    }


    /**
     * 前の曲を再生します
     */
    @Composable
    private fun PrevButton() {
        // This submits Prev and does nothing when there is no reactor.
        IconButton(
            onClick = {
                playbackReactor?.submit(PlaybackActionForMusic.Prev)
            }
        ) {
            Icon(
                imageVector = Icons.Filled.SkipPrevious,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(48.dp)
            )
        }
    }

    /**
     * 次の曲を再生します
     */
    @Composable
    private fun NextButton() {
        IconButton(
            onClick = {
                playbackReactor?.submit(PlaybackActionForMusic.Next)
            }
        ) {
            Icon(
                imageVector = Icons.Filled.SkipNext,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(48.dp)
            )
        }
    }

    /**
     * 再生しているものを再生します
     */
    @Composable
    private fun PlayButton() {
        // The Play button gets 4 dp of start padding that the Pause button does not have.
        IconButton(
            onClick = {
                playbackReactor?.submit(PlaybackActionForMusic.Play)
            },
            modifier = Modifier.padding(start = 4.dp)
        ) {
            Icon(
                imageVector = Icons.Filled.PlayCircleFilled,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(72.dp)
            )
        }
    }

    /**
     * 再生中の曲を一時停止します
     */
    @Composable
    private fun PauseButton() {
        IconButton(
            onClick = {
                playbackReactor?.submit(PlaybackActionForMusic.Pause)
            }
        ) {
            Icon(
                imageVector = Icons.Filled.PauseCircleFilled,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(72.dp)
            )
        }
    }

    /**
     * 再生中の再生モードを切り替えます
     */
    @Composable
    private fun RepeatButton() {
        // NONE and ALL share the same icon and are told apart only by the highlighted background
        // from isActive.
        val repeatImage = when (playbackState.music.repeatMode) {
            RepeatMode.NONE -> painterResource(id = R.drawable.music_repeat_white)
            RepeatMode.ONE -> painterResource(id = R.drawable.music_repeat_one)
            RepeatMode.ALL -> painterResource(id = R.drawable.music_repeat_white)
        }
        // Each click cycles NONE → ONE → ALL → NONE based on the state at click time, and the new
        // icon appears only after playbackState reflects the submitted mode.
        ControllerAreaButton(
            painter = repeatImage,
            isActive = playbackState.music.repeatMode != RepeatMode.NONE,
            onClick = {
                val mode = when (playbackState.music.repeatMode) {
                    RepeatMode.NONE -> RepeatMode.ONE
                    RepeatMode.ONE -> RepeatMode.ALL
                    RepeatMode.ALL -> RepeatMode.NONE
                }
                playbackReactor?.submit(PlaybackActionForMusic.SetRepeatMode(mode))
            }
        )
    }

    /**
     * 再生中のシャッフル状態を切り替えます
     */
    @Composable
    private fun ShuffleButton() {
        // Shuffle toggles between OFF and PLAYER_SONGS, and any other non-OFF mode also goes to
        // OFF on click.
        ControllerAreaButton(painter = painterResource(id = R.drawable.music_shuffle_white),
            isActive = playbackState.music.shuffleMode != ShuffleMode.OFF,
            onClick = {
                val mode = when (playbackState.music.shuffleMode) {
                    ShuffleMode.OFF -> ShuffleMode.PLAYER_SONGS
                    else -> ShuffleMode.OFF
                }
                playbackReactor?.submit(PlaybackActionForMusic.Shuffle(mode))
            })
    }

    @Composable
    private fun AlbumButton() {
        // The album button is never highlighted and only invokes the constructor's callback.
        ControllerAreaButton(painter = painterResource(id = R.drawable.music_list),
            isActive = false,
            onClick = { onClickAlbum() })
    }

    @Composable
    private fun TwitterButton() {
        // The context is captured during composition so the click handler can start the share
        // chooser.
        val context = LocalContext.current
        // The share button sends only the current title as plain text, or an empty string when no
        // song is loaded, through a chooser with no title.
        ControllerAreaButton(
            painter = painterResource(id = R.drawable.icon_login_tw),
            isActive = false,
            onClick = {
                // 再生中の曲を共有します
                val song = playbackState.music.current
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, song?.title ?: "")
                }
                context.startActivity(Intent.createChooser(intent, null))
            }
        )
    }

    /**
     * コントローラーの補助ボタンを表すための UI です
     */
    @Composable
    private fun ControllerAreaButton(
        painter: Painter,
        isActive: Boolean = false,
        onClick: () -> Unit
    ) {
        // Elevation and padding are zero, and the background is translucent dark gray when active
        // and transparent otherwise.
        Button(
            onClick = onClick,
            contentPadding = PaddingValues(0.dp),
            elevation = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp, 0.dp, 0.dp),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = if (isActive) Color.DarkGray.copy(alpha = 0.4f) else Color.Transparent,
                contentColor = Color.Transparent,
            ),
            content = {
                Image(painter = painter, contentDescription = null)
            },
            modifier = Modifier
                .size(48.dp)
                .clip(MaterialTheme.shapes.medium)
        )
    }

    /**
     * 音量を表すコンポーネント
     */
    @Composable
    fun Volume() {
        // In inspection mode the control receives a fixed 0.5f; otherwise it is created with its
        // default arguments.
        if (LocalInspectionMode.current) {
            VolumeController(0.5f)
        } else {
            VolumeController()
        }
    }
}
