/*
 * Draws a blurred artwork backdrop behind screen content. The bitmap overload blurs the given
 * image, or a bundled no-image thumbnail when none is given. It draws that image at full height
 * from the top-left and covers it with an 80%-opaque tint. The playback overload loads artwork for
 * the current track and hands it to the bitmap overload, so both share one rendering path.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.component

import android.graphics.Bitmap
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.core.graphics.drawable.toBitmap
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.extension.blur
import jp.co.ixmevo.watermelon.sonocalib.data.entity.artwork
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState

@Composable
fun MusicBlurBackground(
    image: Bitmap?,
    color: Color = MaterialTheme.colors.background
) {
    val context = LocalContext.current
    // Decoded once and kept across recompositions; the non-null assertion throws if the drawable
    // cannot be loaded.
    val defaultBitmap = remember {
        AppCompatResources.getDrawable(context, R.drawable.thumbnail_music_no_image)!!.toBitmap()
    }
    // Keyed on image so the blur reruns only when a different bitmap arrives.
    val blurBitmap = remember(image) {
        (image ?: defaultBitmap).blur()
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .run { if (image == null) background(MaterialTheme.colors.background) else this },
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            bitmap = blurBitmap.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier.fillMaxHeight(),
            contentScale = ContentScale.FillHeight
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color.copy(alpha = 0.8f))
        )
    }
}

@Composable
fun MusicBlurBackground(
    playbackState: PlaybackState,
    color: Color = MaterialTheme.colors.background
) {
    val context = LocalContext.current
    // Keyed on the current track, so artwork reloads only when the track changes; null falls back
    // to the placeholder.
    val bitmap = remember(playbackState.music.current) {
        playbackState.music.current?.artwork(context)
    }
    MusicBlurBackground(
        image = bitmap,
        color = color
    )
}
