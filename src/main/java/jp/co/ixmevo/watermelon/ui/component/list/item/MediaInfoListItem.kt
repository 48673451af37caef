/*
 * Draws one row of a media list for a MediaInfo, with a music layout (artwork, title and artist)
 * or a movie layout (artwork and title) chosen by which of its music or movie fields is set.
 * MediaInfoListItem looks up the artwork in MediaInfoImageCache before choosing a layout, so both
 * private layouts get the same nullable Bitmap. Each layout then shows either that bitmap or a
 * white-tinted placeholder icon. Both rows are 72dp high, the whole row is clickable, and the
 * caller's onClick is passed through unchanged. A preview shows one row of each kind inside the
 * app theme.
 */
package jp.co.ixmevo.watermelon.ui.component.list.item

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.image
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import jp.co.ixmevo.watermelon.ui.util.MediaInfoImageCache

/**
 * The music and movie branches are independent checks, not an if/else. A MediaInfo with both
 * fields set emits two rows, one after the other, and one with neither set draws nothing.
 */
@Composable
fun MediaInfoListItem(
    mediaInfo: MediaInfo,
    onClick: () -> Unit,
) {
    // Load the artwork once and keep it in the shared cache
    val bitmap = remember(mediaInfo) {
        // The remember key is mediaInfo, so the lookup runs again only when a MediaInfo that
        // compares unequal is passed in. On a cache miss the image is computed and stored, then
        // read back through get. The bitmap used is therefore whatever the cache holds after put,
        // not the computed value directly.
        MediaInfoImageCache.get(mediaInfo) ?: run {
            val image = mediaInfo.image
            MediaInfoImageCache.put(mediaInfo, image)
            MediaInfoImageCache.get(mediaInfo)
        }
    }
    mediaInfo.music?.let {
        ItemForMusic(it, bitmap, onClick)
    }
    mediaInfo.movie?.let {
        ItemForMovie(it, bitmap, onClick)
    }
}

/**
 * Lays out a music row as a 56dp thumbnail beside two text lines. The bitmap comes already
 * resolved from MediaInfoListItem, so this function does no loading itself.
 */
@Composable
private fun ItemForMusic(
    music: Album,
    bitmap: Bitmap?,
    onClick: () -> Unit,
) {
    val ctx = LocalContext.current
    Box(
        modifier = Modifier
            .height(72.dp)
            .background(MaterialTheme.colors.surface)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The light gray background is used only when there is no bitmap, so the white
            // placeholder icon stays visible. With a bitmap the background is transparent, so any
            // space that ContentScale.Fit leaves around the artwork shows the row surface instead
            // of gray.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(MaterialTheme.shapes.small)
                    .background(
                        if (bitmap != null) Color.Transparent
                        else Color.LightGray
                    ),
                contentAlignment = Alignment.Center,
            ) {
                if (bitmap != null) {
                    // The already-decoded Bitmap is wrapped in a Coil ImageRequest built with the
                    // current context, so AsyncImage draws it without fetching anything.
                    AsyncImage(
                        ImageRequest.Builder(ctx).data(bitmap).build(),
                        contentDescription = null,
                        modifier = Modifier.clip(MaterialTheme.shapes.small),
                        contentScale = ContentScale.Fit,
                    )
                } else {
                    // The placeholder is 40dp, which leaves an 8dp margin on each side inside the
                    // 56dp box.
                    Image(
                        painter = painterResource(id = R.drawable.menu_song),
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        colorFilter = ColorFilter.tint(Color.White),
                    )
                }
            }
            // weight(1f) gives the text column only the width left after the 56dp thumbnail and
            // the 16dp spacing. A long title or artist is then cut to one line with an ellipsis
            // instead of pushing the row wider.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = music.title,
                    color = MaterialTheme.colors.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.subtitle1,
                )
                Text(
                    text = music.artist,
                    color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.caption,
                )
            }
        }
    }
}

/**
 * Uses the same row frame and thumbnail rules as ItemForMusic. The differences are a single title
 * line and a movie placeholder icon drawn at 32dp instead of 40dp.
 */
@Composable
private fun ItemForMovie(
    movie: Movie,
    bitmap: Bitmap?,
    onClick: () -> Unit,
) {
    val ctx = LocalContext.current
    Box(
        modifier = Modifier
            .height(72.dp)
            .background(MaterialTheme.colors.surface)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(MaterialTheme.shapes.small)
                    .background(
                        if (bitmap != null) Color.Transparent
                        else Color.LightGray
                    ),
                contentAlignment = Alignment.Center,
            ) {
                if (bitmap != null) {
                    AsyncImage(
                        ImageRequest.Builder(ctx).data(bitmap).build(),
                        contentDescription = null,
                        modifier = Modifier.clip(MaterialTheme.shapes.small),
                        contentScale = ContentScale.Fit,
                    )
                } else {
                    Image(
                        painter = painterResource(id = R.drawable.menu_movie_mode),
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        colorFilter = ColorFilter.tint(Color.White),
                    )
                }
            }
            Text(
                text = movie.title,
                color = MaterialTheme.colors.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.subtitle1,
            )
        }
    }
}

/**
 * Builds one music-only and one movie-only MediaInfo so that each branch of MediaInfoListItem
 * shows up in the preview. The theme gets a default SettingState.
 */
@PreviewThemes
@Composable
private fun Preview() {
    val musicInfo = MediaInfo(
        serialCode = "PREVIEW",
        music = Album(
            id = "0",
            title = "Album Title",
            artist = "Artist",
        )
    )
    val movieInfo = MediaInfo(
        serialCode = "PREVIEW",
        movie = Movie(
            id = "0",
            title = "Movie Title",
        )
    )
    SONOCAPlayerTheme(state = SettingState()) {
        LazyColumn {
            item {
                MediaInfoListItem(mediaInfo = musicInfo) {}
            }
            item {
                MediaInfoListItem(mediaInfo = movieInfo) {}
            }
        }
    }
}
