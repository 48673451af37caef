/*
 * Draws the header of the playback screen: a centred row holding a repeat button, a 128dp artwork
 * box and a shuffle button, followed by a scrolling title and subtitle. Each optional callback
 * both runs its button and decides whether that button is enabled and dimmed, so passing null
 * turns the control off. When a tint is given, it replaces the theme colour of every icon and
 * text. The artwork box stacks a placeholder beneath the asynchronously loaded image.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.component

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.MarqueeText
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme

/**
 * 再生画面ヘッダー
 *
 * @param modifier
 * @param title 楽曲タイトル
 * @param subTitle 副題
 * @param image 楽曲画像
 * @param imageShape 楽曲画像の形式
 * @param imagePlaceholder 楽曲画像のプレースホルダ
 * @param tint テキスト・アイコン色
 * @param onRepeat 繰り返しオペレーション
 * @param onShuffle シャッフルオペレーション
 */
@Composable
fun MusicDetailHeader(
    modifier: Modifier = Modifier,
    title: String,
    subTitle: String,
    image: Any? = null,
    imageShape: Shape = MaterialTheme.shapes.medium,
    imagePlaceholder: (@Composable () -> Unit)? = null,
    tint: Color? = null,
    onRepeat: (() -> Unit)? = null,
    onShuffle: (() -> Unit)? = null
) {
    // Context
    val context = LocalContext.current

    // View
    Column(
        modifier = modifier.padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The top padding adds to the column's own 16dp vertical padding, so the row begins 32dp
        // below the header's top edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 24dp end padding inside the 60dp size leaves a 36dp-wide area for the icon and
            // keeps a gap before the artwork.
            IconButton(
                onClick = { onRepeat?.invoke() },
                modifier = Modifier
                    .size(60.dp)
                    .padding(end = 24.dp),
                enabled = onRepeat != null,
            ) {
                // With no callback the icon drops to 20% opacity, which matches the button being
                // disabled.
                Icon(
                    imageVector = Icons.Default.Repeat,
                    contentDescription = null,
                    tint = tint ?: MaterialTheme.colors.onSurface,
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(if(onRepeat != null) 1f else 0.2f)
                )
            }
            // Clipping comes before the background, so the light grey fill takes the image shape
            // rather than a plain square.
            Box(modifier = Modifier
                .size(128.dp)
                .clip(imageShape)
                .background(color = Color.LightGray),
                contentAlignment = Alignment.TopStart) {
                // Placeholder content is drawn first, and the loaded image is drawn over it in the
                // same box.
                if (imagePlaceholder == null) {
                    // The default placeholder is the song drawable tinted white; with 24dp padding
                    // on each side, it fills an 80dp square in the centre of the 128dp box.
                    Image(
                        painter = painterResource(id = R.drawable.menu_song),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(color = Color.White),
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(24.dp)
                    )
                } else {
                    // A placeholder passed in by the caller fully replaces the default drawable.
                    imagePlaceholder()
                }
                // This has no modifier and uses ContentScale.Fit, so it is placed at the top-left
                // corner of the box. Where it is empty, or does not fill the square, the
                // placeholder and grey background show through.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(image)
                        .build(),
                    contentDescription = null,
                    contentScale = ContentScale.Fit
                )
            }
            // This mirrors the repeat button, with start padding so the gap faces the artwork.
            IconButton(
                onClick = { onShuffle?.invoke() },
                modifier = Modifier
                    .size(60.dp)
                    .padding(start = 24.dp),
                enabled = onShuffle != null
            ) {
                Icon(
                    imageVector = Icons.Default.Shuffle,
                    contentDescription = null,
                    tint = tint ?: MaterialTheme.colors.onSurface,
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(if (onShuffle != null) 1f else 0.2f)
                )
            }
        }
        // The title uses the tint if one is given, otherwise the full onSurface colour.
        MarqueeText(
            text = title,
            color = tint ?: MaterialTheme.colors.onSurface,
            style = MaterialTheme.typography.subtitle1,
            textAlign = TextAlign.Center,
        )
        // Only the fallback colour is faded to 50% alpha; a given tint is used at full strength,
        // so the subtitle then matches the title's colour.
        MarqueeText(
            text = subTitle,
            color = tint ?: MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
            style = MaterialTheme.typography.caption,
            textAlign = TextAlign.Center,
        )
    }
}

@PreviewThemes
@Composable
private fun MusicDetailHeaderPreview() {
    // Wraps the preview in the app theme using default settings and the system's dark-mode flag.
    SONOCAPlayerTheme(state = SettingState(), darkTheme = isSystemInDarkTheme()) {
        // The sample jacket is decoded into an ImageBitmap; if decoding returns null, the image is
        // null and only the placeholder shows.
        MusicDetailHeader(
            title = "楽曲名",
            subTitle = "アルバム名",
            image = BitmapFactory.decodeResource(LocalContext.current.resources, R.drawable.sample_jacket)?.asImageBitmap()
        )
    }
}
