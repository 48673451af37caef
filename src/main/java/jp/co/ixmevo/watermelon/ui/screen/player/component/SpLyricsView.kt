/*
 * Shows line-by-line lyrics for a song in a Compose overlay that hosts the SDK's LyricsScrollView.
 * Whenever the song changes, SpLyricsView runs a lyrics search and hands the result to a
 * remembered view, along with a MediaPlayerControl adapter over the app player's MediaPlayer. Both
 * helpers use remember, so the same view and adapter are reused on every recomposition. Outcomes
 * reach the caller through onSuccess and onError, and the corner button calls onDismiss.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.component

import android.content.Context
import android.media.MediaPlayer
import android.util.TypedValue
import android.view.Gravity
import android.widget.MediaController

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.valvotia.android.sdk.Lyrics
import com.valvotia.android.sdk.LyricsScrollView
import com.valvotia.android.sdk.Valvotia

import jp.co.ixmevo.watermelon.sonocalib.common.player.MusicPlayerController
import jp.co.ixmevo.watermelon.sonocalib.common.player.MusicPlayerControllerImpl
import jp.co.ixmevo.watermelon.sonocalib.common.player.MusicPlayerImpl
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.ui.theme.lyrics

import org.koin.androidx.compose.get

@Composable
fun SpLyricsView(
    modifier: Modifier = Modifier,
    song: Song?,
    controller: MusicPlayerController = get(),
    onDismiss: () -> Unit,
    onSuccess: () -> Unit,
    onError: () -> Unit,
) {
    val context = LocalContext.current
    val lyrics = rememberLyricsScrollView(context)
    // Requires the injected controller to be a MusicPlayerControllerImpl, because the adapter
    // reaches through it to the concrete MediaPlayer; any other implementation fails this cast.
    val control = rememberMediaPlayerControl(controller as MusicPlayerControllerImpl)
    // Keyed on song, so a new song cancels any running search and starts another; a null song
    // starts no search and fires neither callback.
    LaunchedEffect(song) {
        if (song == null) return@LaunchedEffect
        // The search matches title, artist and album with the exact option for each. A song
        // without an album sends an empty album title. The duration is multiplied by 1000, so 215
        // becomes 215000.
        Valvotia.with(context).search()
            .load(Lyrics.Type.LINE)
            .setTitle(song.title)
            .setArtist(song.artist)
            .setAlbum(song.album()?.title ?: "")
            .setAlbumOption(MatchOption.Exact.value)
            .setTitleOption(MatchOption.Exact.value)
            .setArtistOption(MatchOption.Exact.value)
            .setDuration(song.duration.times(1000).toInt())
            .into(lyrics, control)
            .execute(
                { osLyrics ->
                    if (osLyrics.size <= 0) {
                        // A search that succeeds but returns no lyric entries is reported as an
                        // error, the same as a failed search.
                        onError()
                    } else {
                        onSuccess()
                    }
                },
                { onError() },
            )
    }
    Box(
        modifier = modifier.background(Color.DarkGray.copy(alpha = 0.9f)),
        contentAlignment = Alignment.TopStart,
    ) {
        // factory returns the remembered view, so this AndroidView always hosts the one instance
        // that the search writes into.
        AndroidView(
            factory = { lyrics },
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .clipToBounds()
                .padding(horizontal = 48.dp, vertical = 8.dp)
                .align(Alignment.Center)
        )
        IconButton(
            modifier = Modifier.align(Alignment.TopEnd),
            onClick = onDismiss,
        ) {
            Icon(Icons.Rounded.ArrowDropDown, contentDescription = "")
        }
    }
}

@Composable
private fun rememberLyricsScrollView(context: Context): LyricsScrollView {
    // Text size and highlight color are read here but only used inside remember, so they are fixed
    // at first composition and later theme changes don't restyle the view.
    val size: Float = MaterialTheme.typography.lyrics.fontSize.value
    val color = MaterialTheme.colors.primary
    val view = remember {
        LyricsScrollView(context).apply {
            isVerticalScrollBarEnabled = false
            // The attribute edits take effect only after the final apply() in the chain.
            editAttributes()
                .setLineGravity(Gravity.CENTER)
                .setLineLayoutGravity(Gravity.CENTER)
                .setLineTextSize(TypedValue.COMPLEX_UNIT_SP, size)
                .setLineTextColor(Color.White.toArgb())
                .setLineAnimationColor(color.toArgb())
                .setLineShadowLayer(1f, 0f, 0f, Color.Black.toArgb())
                .apply()
        }
    }
    return view
}

@Composable
private fun rememberMediaPlayerControl(impl: MusicPlayerControllerImpl): MediaController.MediaPlayerControl {
    val control = remember {
        object : MediaController.MediaPlayerControl {
            /**
             * Assigned in the apply block right after construction, before the adapter is returned
             * to any caller.
             */
            lateinit var player: MediaPlayer
            override fun start() = player.start()
            override fun pause() = player.pause()
            override fun getDuration(): Int = player.duration
            override fun getCurrentPosition(): Int = player.currentPosition
            override fun seekTo(pos: Int) = player.seekTo(pos)
            override fun isPlaying(): Boolean = player.isPlaying
            /**
             * These are fixed answers rather than player queries: buffering always reports 0, and
             * pausing and seeking in both directions are always allowed.
             */
            override fun getBufferPercentage(): Int = 0
            override fun canPause(): Boolean = true
            override fun canSeekBackward(): Boolean = true
            override fun canSeekForward(): Boolean = true
            override fun getAudioSessionId(): Int = player.audioSessionId

        }.apply {
            // Captured once when the adapter is first remembered; every later call goes to this
            // same MediaPlayer reference.
            player = (impl.player as MusicPlayerImpl).mediaPlayer
        }
    }
    return control
}
