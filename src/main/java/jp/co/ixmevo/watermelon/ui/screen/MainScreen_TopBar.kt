/*
 * Draws the main screen's top app bar with a title, a menu button that opens the navigation drawer
 * and an optional search button, plus a themed preview. The caller owns the DrawerState and must
 * pass the same instance its drawer uses. The menu tap only launches the open animation.
 */
package jp.co.ixmevo.watermelon.ui.screen

import androidx.compose.material.DrawerState
import androidx.compose.material.DrawerValue
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import kotlinx.coroutines.launch

@Composable
fun MainTopBar(
    title: String,
    drawerState: DrawerState,
    modifier: Modifier = Modifier,
    elevation: Dp = 0.dp,
    onTapSearch: (() -> Unit)? = null,
) {
    // This scope is tied to the composition because DrawerState.open suspends, so an opening
    // animation is cancelled if the bar leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    TopAppBar(
        title = { Text(title) },
        modifier = modifier,
        navigationIcon = {
            IconButton(onClick = { coroutineScope.launch {drawerState.open()} }) {
                Icon(Icons.Outlined.Menu, contentDescription = null)
            }
        },
        actions = {
            if (onTapSearch != null) {
                // Shown only when a callback is given; with the default null the actions slot
                // stays empty.
                IconButton(onClick = onTapSearch) {
                    Icon(Icons.Outlined.Search, null)
                }
            }
        },
        backgroundColor = MaterialTheme.colors.surface,
        elevation = elevation
    )
}

@PreviewThemes
@Composable
private fun MainTopBarPreview() {
    // The preview passes a default SettingState to the theme and a closed drawer state, so the
    // menu button has a drawer to open.
    SONOCAPlayerTheme(SettingState()) {
        MainTopBar(title = "タイトル", drawerState = rememberDrawerState(initialValue = DrawerValue.Closed))
    }
}
