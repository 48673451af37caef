/*
 * Builds the app's Material theme from the skin setting held in a SettingState and a dark-mode
 * flag, and previews common widgets under it. SONOCAPlayerTheme reads skinTheme from its state,
 * picks a palette through DarkColors or LightColors, and wraps content in MaterialTheme with the
 * shared typography and Shapes. When it first enters composition, it also lets the window draw
 * behind the system bars and sets bar icon contrast from darkTheme. The private previews render
 * text, a button, a FAB and a mock player card inside the theme.
 */
package jp.co.ixmevo.watermelon.ui.theme

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.settingState
import jp.co.ixmevo.watermelon.sonocalib.data.SkinTheme
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState

/**
 * Light palette for a skin: primary and secondary both use the skin's Basic color, and both
 * variants use its Dark color. Because this is a when expression, it must be exhaustive, so a new
 * SkinTheme value needs a branch here and in DarkColors.
 */
private fun LightColors(skinTheme: SkinTheme) = when (skinTheme) {
    SkinTheme.MIKU -> lightColors(
        primary = MikuBasic,
        primaryVariant = MikuDark,
        secondary = MikuBasic,
        secondaryVariant = MikuDark
    )

    SkinTheme.RINLEN -> lightColors(
        primary = RinLenBasic,
        primaryVariant = RinLenDark,
        secondary = RinLenBasic,
        secondaryVariant = RinLenDark
    )

    SkinTheme.LUKA -> lightColors(
        primary = LukaBasic,
        primaryVariant = LukaDark,
        secondary = LukaBasic,
        secondaryVariant = LukaDark
    )
}

/**
 * Dark palette for a skin: primary and primaryVariant both take the Highlight color, while
 * secondary keeps the same Basic/Dark pair as the light palette.
 */
private fun DarkColors(skinTheme: SkinTheme) = when (skinTheme) {
    SkinTheme.MIKU -> darkColors(
        primary = MikuHighlight,
        primaryVariant = MikuHighlight,
        secondary = MikuBasic,
        secondaryVariant = MikuDark
    )

    SkinTheme.RINLEN -> darkColors(
        primary = RinLenHighlight,
        primaryVariant = RinLenHighlight,
        secondary = RinLenBasic,
        secondaryVariant = RinLenDark
    )

    SkinTheme.LUKA -> darkColors(
        primary = LukaHighlight,
        primaryVariant = LukaHighlight,
        secondary = LukaBasic,
        secondaryVariant = LukaDark
    )
}

/**
 * Both parameters have defaults, so callers such as the previews can pass only darkTheme and
 * content, and the state then comes from Store.settingState().
 */
@Composable
fun SONOCAPlayerTheme(
    state: SettingState = Store.settingState(),
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable() () -> Unit
) {
    val context = LocalContext.current
    val systemUiController = rememberSystemUiController()

    // Draw behind the system bars and match their icon color to the theme.
    LaunchedEffect(Unit) {
        (context as? Activity)?.window?.let {
            // With false, the app draws behind the status and navigation bars, so screens must
            // apply insets themselves or content sits under the bars.
            WindowCompat.setDecorFitsSystemWindows(it, false)
        }
        // Dark icons are requested only for the light theme, so they stay readable on light bars.
        // Because the effect is keyed on Unit, this runs once when the theme enters composition,
        // not on every recomposition.
        systemUiController.systemBarsDarkContentEnabled = !darkTheme
    }

    // Read on each recomposition, so a changed skin in the state re-selects the palette below.
    val skinTheme = state.setting.skinTheme

    // Example: with darkTheme true and skin LUKA, DarkColors returns a palette whose primary is
    // LukaHighlight; with darkTheme false, primary is LukaBasic.
    val colors = if (darkTheme) {
        DarkColors(skinTheme)
    } else {
        LightColors(skinTheme)
    }

    // typography is the value defined alongside the lyrics extension, so body2 here is 16sp.
    MaterialTheme(
        colors = colors,
        typography = typography,
        shapes = Shapes,
        content = content
    )
}

/**
 * Shows plain Text under the theme with the default state and the system dark setting.
 */
@PreviewThemes
@Composable
private fun TextPreview() {
    SONOCAPlayerTheme(
        darkTheme = isSystemInDarkTheme(),
        content = {
            Text(
                text = "SONOCAPlayer"
            )
        }
    )
}

/**
 * Shows a Button, which takes its background from the selected palette's primary color.
 */
@PreviewThemes
@Composable
private fun ButtonPreview() {
    SONOCAPlayerTheme(
        darkTheme = isSystemInDarkTheme(),
        content = {
            Button(
                onClick = {}
            ) {
                Text(text = "SONOCAPlayer")
            }
        }
    )
}

/**
 * Shows a FloatingActionButton, which takes its background from the palette's secondary color.
 */
@PreviewThemes
@Composable
private fun FABPreview() {
    SONOCAPlayerTheme(
        darkTheme = isSystemInDarkTheme(),
        content = {
            FloatingActionButton(
                onClick = {}
            ) {
                Image(
                    painter = painterResource(id = R.drawable.play_arrow_24px),
                    contentDescription = null
                )
            }
        }
    )
}

/**
 * Mock player card that lays out artwork, metadata, a seek bar and transport buttons under the
 * theme.
 */
@PreviewThemes
@Composable
private fun CardPreview() {
    SONOCAPlayerTheme(
        darkTheme = isSystemInDarkTheme(),
        content = {
            Card {
                Column(
                    modifier = Modifier.padding(16.dp)
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.album_placeholder),
                            contentDescription = null,
                            modifier = Modifier
                                .aspectRatio(1.0f)
                                .height(64.dp)
                        )

                        Spacer(Modifier.width(8.dp))

                        // Each metadata line is capped at one line and ends in an ellipsis, so
                        // long titles do not push the card taller.
                        Column {
                            Text(
                                text = "song name",
                                style = typography.subtitle2,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )

                            Text(
                                text = "artist",
                                style = typography.body2,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )

                            Text(
                                text = "album",
                                style = typography.body2,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )

                            Text(
                                text = "source",
                                style = typography.body2,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }

                    Spacer(Modifier.height(8.dp))

                    // The value is fixed at 0 and the callback does nothing, so dragging the
                    // slider never moves it.
                    Slider(
                        value = 0.0f,
                        onValueChange = {},
                        modifier = Modifier
                            .fillMaxWidth()
                    )

                    // SpaceEvenly gives the three buttons equal gaps across the full card width.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        modifier = Modifier
                            .fillMaxWidth()
                    ) {
                        IconButton(
                            onClick = {}
                        ) {
                            // Each transport icon is drawn at 32dp, larger than the 24px asset
                            // name suggests.
                            Image(
                                painter = painterResource(id = R.drawable.skip_previous_24px),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(32.dp)
                            )
                        }

                        IconButton(
                            onClick = {}
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.play_arrow_24px),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(32.dp)
                            )
                        }

                        IconButton(
                            onClick = {}
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.skip_next_24px),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(32.dp)
                            )
                        }
                    }
                }
            }
        }
    )
}
