/*
 * Two composable lambdas render MiniPlayer with fixed sample data for previews: one with short
 * text while playing, one with long escaped title and artist strings while paused. Both use full
 * progress, half volume and no-op callbacks.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.miniplayer

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import jp.co.ixmevo.watermelon.R

/**
 * The icon is null, so the menu_song bitmap passed as placeholder is the only artwork supplied.
 */
internal val miniPlayerPreviewContent: @Composable () -> Unit = {
  MiniPlayer(
    title = "SongTitle",
    artist = "ArtistName",
    icon = null,
    placeholder = ImageBitmap.imageResource(id = R.drawable.menu_song),
    progress = 1F,
    valumeProgress = 1F / 2,
    isPlaying = true,
    onPlayPause = {},
    onVolume = {},
    onNext = {}
  )
}

/**
 * Title and artist are far longer than the short sample, for viewing MiniPlayer with overflowing
 * text.
 */
internal val longTextMiniPlayerPreviewContent: @Composable () -> Unit = {
  MiniPlayer(
    title = "\u9577\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u3044\u66f2\u540d",
    artist = "\u9577\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u3044\u30a2\u30fc\u30c6\u30a3\u30b9\u30c8\u540d",
    icon = null,
    placeholder = ImageBitmap.imageResource(id = R.drawable.menu_song),
    progress = 1F,
    valumeProgress = 1F / 2,
    isPlaying = false,
    onPlayPause = {},
    onVolume = {},
    onNext = {}
  )
}
