/*
 * Shows a modal confirmation for one media item, with its artwork, its title, and Cancel and OK
 * buttons. The public entry point hosts the private content composable inside a Dialog window. Any
 * dismissal of the window, such as a back press or a tap outside, calls the same onDismiss as
 * Cancel, so only OK reaches onConfirm. A themed preview renders the content directly, without a
 * window.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.data.entity.image
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.TextButton
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import jp.co.ixmevo.watermelon.ui.theme.dialog

/**
 * アクティベートを行うダイアログコンポーネント.
 */
@Composable
fun ActivationDialog(
    mediaInfo: MediaInfo,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // onDismissRequest fires on system dismissal only; the Cancel button inside the content calls
    // onDismiss itself.
    Dialog(onDismissRequest = onDismiss) {
        ActivationDialogContent(mediaInfo, onDismiss, onConfirm)
    }
}

/**
 * Split from the Dialog wrapper so the preview below can render the layout on its own.
 */
@Composable
private fun ActivationDialogContent(
    mediaInfo: MediaInfo,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    Surface(
        shape = MaterialTheme.shapes.dialog,
        elevation = 4.dp
    ) {
        Column(
            Modifier.padding(top = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A fixed 192dp square with rounded corners and a grey backdrop, so the layout keeps
            // its size whether or not an image exists.
            Box(
                modifier = Modifier
                    .size(192.dp)
                    .clip(MaterialTheme.shapes.medium)
                    .background(Color.LightGray),
                contentAlignment = Alignment.Center
            ) {
                // The placeholder icon is always drawn first, tinted white on the grey box.
                Image(
                    painter = painterResource(id = R.drawable.menu_song),
                    contentDescription = null,
                    modifier = Modifier.size(96.dp),
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(Color.White)
                )
                // Later Box children draw on top, so a present image covers the icon; with Fit, a
                // non-square image leaves grey bands where the backdrop shows.
                mediaInfo.image?.let {
                    Image(
                        bitmap = it.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                    )
                }
            }

            // Takes the first non-null title in the order music, movie, combination. A movie-only
            // item shows the movie title, and with none of the three the text is empty but its
            // padding still takes space.
            val title =
                mediaInfo.music?.title ?: mediaInfo.movie?.title ?: mediaInfo.combination?.title
                ?: ""
            Text(
                title,
                Modifier.padding(start = 24.dp, top = 8.dp, end = 24.dp, bottom = 28.dp),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis
            )

            // spacedBy with Alignment.End packs the buttons against the right edge with 8dp
            // between them; declaring Cancel first puts OK rightmost.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.Top
            ) {
                TextButton(
                    text = R.string.cancel,
                    onClick = onDismiss,
                )
                TextButton(
                    text = R.string.ok,
                    onClick = onConfirm,
                )
            }
        }
    }
}

@PreviewThemes
@Composable
private fun ActivationDialogContentPreview() {
    SONOCAPlayerTheme(SettingState()) {
        // The preview passes an empty serial code, a default Album and no-op callbacks.
        ActivationDialogContent(MediaInfo(serialCode = "", music = Album()), {}, {})
    }
}
