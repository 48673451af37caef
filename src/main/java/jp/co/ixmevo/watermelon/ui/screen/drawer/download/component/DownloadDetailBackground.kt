/*
 * Shows a blurred copy of the media's artwork, or of a bundled placeholder when there is none,
 * filling the height of the screen, with a half-transparent layer in the theme's background colour
 * laid over it.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download.component

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.core.graphics.drawable.toBitmap
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.extension.blur
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.data.entity.image
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme

@Composable
fun DownloadDetailBackground(
    mediaInfo: MediaInfo
) {
    val context = LocalContext.current
    // remember keeps this decoded bitmap across recompositions, so the drawable is turned into a
    // bitmap only once while this composable stays in the composition.
    val blankArtwork = remember { AppCompatResources.getDrawable(context, R.drawable.thumbnail_music_no_image)!!.toBitmap() }
    // Starting with the blurred placeholder means the first frame already has an image before the
    // effect below has run.
    var artwork by remember { mutableStateOf(blankArtwork.blur()) }
    // Keyed on mediaInfo, so the blur is redone only when a different MediaInfo arrives; a null
    // image falls back to the placeholder.
    LaunchedEffect(mediaInfo) { artwork = (mediaInfo.image ?: blankArtwork).blur() }
    Box(modifier = Modifier.fillMaxSize()) {
        // FillHeight scales the bitmap to the box height and keeps its aspect ratio, so its width
        // can end up wider or narrower than the screen.
        Image(
            bitmap = artwork.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier.fillMaxHeight(),
            contentScale = ContentScale.FillHeight
        )

        // Declared after the Image, so it is drawn on top and tints the artwork with the
        // background colour at medium alpha.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colors.background.copy(alpha = ContentAlpha.medium))
        )
    }
}

@PreviewThemes
@Composable
private fun DownloadDetailBackgroundPreview() {
    val mediaInfo = MediaInfo(serialCode = "PREVIEW")
    SONOCAPlayerTheme(state = SettingState()) {
        DownloadDetailBackground(
            mediaInfo = mediaInfo
        )
    }
}
