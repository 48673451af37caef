/*
 * Wraps a Material Scaffold so the strip behind the status bar is filled with the top app bar's
 * color, and the bar and content start below that strip.
 */
package jp.co.ixmevo.watermelon.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.LocalElevationOverlay
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun EdgeToEdgeScaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit,
    content: @Composable (PaddingValues) -> Unit,
) {
    // Status bar area takes the top app bar's elevated surface color
    val overlay = LocalElevationOverlay.current
    // When no elevation overlay is provided, plain surface is used, matching an app bar with no
    // overlay applied.
    val color = overlay?.apply(MaterialTheme.colors.surface, AppBarDefaults.TopAppBarElevation)
        ?: MaterialTheme.colors.surface
    // Background comes before statusBarsPadding so the inset strip is colored; the caller's
    // modifier applies inside that padding.
    Scaffold(
        modifier = Modifier
            .background(color)
            .statusBarsPadding()
            .then(modifier),
        topBar = topBar,
        content = content,
    )
}
