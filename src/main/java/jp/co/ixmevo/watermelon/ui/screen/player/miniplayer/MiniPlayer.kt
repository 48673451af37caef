/*
 * Draws a 56dp collapsed player bar with a progress line along its top edge, an artwork square, a
 * title and optional subtitle, and a play/pause toggle. The composable keeps no state: every value
 * comes in as a parameter, and taps go out through three callbacks. The caller must therefore pass
 * a new isPlaying after handling a play or pause callback, or the icon and the callback used on
 * the next tap stay the same. Two previews render the bar inside the app theme, one with a short
 * title and one with a long title.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.miniplayer

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ContentAlpha
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.MarqueeText
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme

/**
 * Callers should pass progress as a fraction from 0 to 1 and alpha as an opacity from 0 to 1; both
 * default to the empty, fully opaque state.
 */
@ExperimentalMaterialApi
@Composable
fun MiniPlayer(
    title: String,
    subTitle: String? = null,
    image: ImageBitmap? = null,
    imagePlaceholder: ImageBitmap? = null,
    alpha: Float = 1f,
    progress: Float = 0f,
    isPlaying: Boolean,
    onMiniPlayerClick: () -> Unit,
    onPlayButtonClick: () -> Unit,
    onPauseButtonClick: () -> Unit
) {
    // graphicsLayer comes before background, so alpha fades the dark background as well as the
    // content; with alpha 0.5 the whole bar, including its progress line, renders at half opacity.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .graphicsLayer(alpha = alpha)
            .background(Color.DarkGray)
            .clickable { onMiniPlayerClick() }
    ) {
        // The indicator fills the given fraction of the bar width, so a progress of 0.3 colours
        // the left 30%. The Row is declared later and is drawn on top of it, but it has no
        // background, so the line stays visible.
        LinearProgressIndicator(
            progress = progress,
            color = MaterialTheme.colors.primary,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
        )
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Padding is applied before size, so the square stays 40dp and the 16dp gap falls
            // outside it. Clipping before background gives the grey fill the theme's small-shape
            // corners.
            Box(
                modifier = Modifier
                    .padding(end = 16.dp)
                    .size(40.dp)
                    .clip(MaterialTheme.shapes.small)
                    .background(Color.Gray.copy(alpha = 0.4f)),
                contentAlignment = Alignment.Center
            ) {
                // The placeholder is drawn first as a 24dp white-tinted icon. When both bitmaps
                // are null, only the grey square shows.
                imagePlaceholder?.let {
                    Image(
                        bitmap = it,
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(Color.White),
                        modifier = Modifier.size(24.dp)
                    )
                }
                // The artwork fills and crops to the square and is drawn over the placeholder, so
                // a non-null image hides it.
                image?.let {
                    Image(
                        bitmap = it,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
            // weight(1f) gives the text only the width left between the artwork and the button, so
            // a long title scrolls in its marquee instead of pushing the button off the bar.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                MarqueeText(
                    text = title,
                    style = MaterialTheme.typography.subtitle1,
                    color = Color.White
                )
                // When subTitle is null, no second line is emitted, and the Row centres the title
                // on its own.
                subTitle?.let {
                    MarqueeText(
                        text = it,
                        style = MaterialTheme.typography.caption,
                        color = Color.White.copy(alpha = ContentAlpha.medium)
                    )
                }
            }
            // A single button routes to pause or play according to the isPlaying value of the
            // current composition.
            IconButton(
                onClick = {
                    if (isPlaying) onPauseButtonClick() else onPlayButtonClick()
                },
                modifier = Modifier.size(36.dp)
            ) {
                // The icon shows the action the tap will take: pause while playing, play while
                // stopped.
                Icon(
                    painter = if (isPlaying) {
                        painterResource(R.drawable.music_toolbar_pause)
                    } else {
                        painterResource(R.drawable.music_toolbar_play)
                    },
                    contentDescription = "",
                    tint = Color.White
                )
            }
        }
    }
}

/**
 * Preview of a paused bar at 30% progress with no bitmaps, so only the empty grey artwork square
 * appears.
 */
@ExperimentalMaterialApi
@PreviewThemes
@Composable
private fun MusicMiniPlayerPreview() {
    SONOCAPlayerTheme(SettingState(), isSystemInDarkTheme()) {
        MiniPlayer(
            title = "The Art Of Something",
            subTitle = "Lupus Et Agna",
            imagePlaceholder = null,
            image = null,
            progress = 0.3f,
            isPlaying = false,
            onMiniPlayerClick = {},
            onPlayButtonClick = {},
            onPauseButtonClick = {}
        )
    }
}

/**
 * Same setup as the first preview, but with a title long enough to exercise the marquee scrolling.
 */
@ExperimentalMaterialApi
@PreviewThemes
@Composable
private fun MusicMiniPlayerPreview_LongTitle() {
    SONOCAPlayerTheme(SettingState(), isSystemInDarkTheme()) {
        MiniPlayer(
            title = "The Art Of Something The Art Of Something",
            subTitle = "Lupus Et Agna",
            imagePlaceholder = null,
            image = null,
            progress = 0.3f,
            isPlaying = false,
            onMiniPlayerClick = {},
            onPlayButtonClick = {},
            onPauseButtonClick = {}
        )
    }
}
