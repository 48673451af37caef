/*
 * Draws a top app bar that stays transparent, with a hidden title and no elevation, until the
 * collected scroll offset passes the bar's measured height. Once past, it fades in the surface
 * color, the title and 4.dp elevation over 300 ms. The bar records its own height when placed, and
 * the offset collector compares against that height. The back button pops the navigation stack
 * when a controller is given.
 */
package jp.co.ixmevo.watermelon.ui.component

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.material.IconButton
import androidx.compose.material.LocalElevationOverlay
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import kotlinx.coroutines.flow.Flow
import kotlin.math.abs

@Composable
fun FadingTopBar(
    title: String,
    offsetFlow: Flow<Offset>,
    modifier: Modifier = Modifier,
    navController: NavController?
) {
    // Stays zero until onPlaced reports a size, and the collector ignores offsets while it is
    // zero.
    var barHeight by remember { mutableStateOf(0) }
    val overlay = LocalElevationOverlay.current
    val backgroundColor = MaterialTheme.colors.surface
    // When an elevation overlay is present, the surface is tinted as at 4.dp to match the visible
    // elevation; otherwise the plain surface color is used.
    val withOverlay = overlay?.apply(backgroundColor, 4.dp) ?: backgroundColor
    var visible by remember { mutableStateOf(false) }
    val titleColor by animateColorAsState(
        targetValue = if (visible) { MaterialTheme.colors.onSurface } else Color.Transparent,
        animationSpec = tween(durationMillis = 300)
    )
    val color by animateColorAsState(
        targetValue = if (visible) withOverlay  else Color.Transparent,
        animationSpec = tween(300)
    )
    val elevation by animateDpAsState(
        targetValue = if (visible) 4.dp else 0.dp,
        animationSpec = tween(300)
    )

    // Show the bar once the content has scrolled past the bar's own height
    LaunchedEffect(Unit) {
        offsetFlow.collect {
            if (barHeight > 0) {
                // Uses the absolute vertical offset: with a 112-pixel bar, 120 or -120 shows it,
                // and 100 hides it again.
                visible = abs(it.y) >= barHeight
            }
        }
    }

    // onPlaced stores the bar's height in pixels on every placement.
    TopAppBar(
        modifier = modifier
            .onPlaced { barHeight = it.size.height },
        title = {
            Text(
                color = titleColor,
                text = title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        },
        navigationIcon = {
            IconButton(
                onClick = {
                    navController?.popBackStack()
                }
            ) {

            }
        },
        backgroundColor = color,
        elevation = elevation
    )
}

@Preview(name = "layout1", locale = "ja")
@Composable
private fun FadingTopBarPreview() {
    SONOCAPlayerTheme(
        state = SettingState(),
    ) {}
}
