/*
 * Shows the main bottom navigation bar, slides it in and out when its visibility flag changes, and
 * turns item taps into navigation. The public composable only wraps the private one in the
 * animation. The private one reads the current back stack entry to mark the selected item, and
 * measures its own first height so it can grow by the system navigation bar inset. Each tap is
 * first posted to MainBottomBarNotifier, then navigates only when the tapped item's route is not
 * already the current destination's parent graph.
 */
package jp.co.ixmevo.watermelon.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.navigation.navigate
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme

@Composable
internal fun MainBottomBar(
    visible: Boolean,
    navController: NavController
) {
    // Offset lambdas returning `it`, the full bar height, move the bar in from just below its
    // bottom edge and back out to it.
    AnimatedVisibility(
        visible = visible,
        enter = slideInVertically(initialOffsetY = { it }),
        exit = slideOutVertically(targetOffsetY = { it })
    ) {
        MainBottomBar(navController = navController)
    }
}

@Composable
private fun MainBottomBar(navController: NavController) {
    val density = LocalDensity.current
    // Read as state, so each back stack change recomposes the bar and updates which item is
    // selected.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = backStackEntry?.destination
    // Zero means not yet measured; while it is zero, no height is forced and the bar keeps its
    // default height on the first pass.
    val height = remember { mutableStateOf(0.dp) }
    val bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    val backgroundColor = MaterialTheme.colors.surface
    // Example: a bar measured at 56.dp with a 24.dp navigation bar inset is fixed at 80.dp, which
    // leaves room for each item's navigationBarsPadding.
    val sizeModifier = Modifier.then(
        if (height.value > 0.dp) Modifier.height(height.value + bottom) else Modifier
    )
    // Records the bar's first measured height so the navigation bar inset can be added to it.
    val onPlaced = remember(height, density) {
        { coordinates: LayoutCoordinates ->
            if (height.value <= 0.dp) {
                // Converts pixels to dp with the current density. The guard keeps only the first
                // measurement, so the inset-grown height reported on later placements is not
                // stored and grown again.
                height.value = with(density) { coordinates.size.height.toDp() }
            }
        }
    }
    BottomNavigation(
        modifier = sizeModifier
            .onPlaced(onPlaced),
        backgroundColor = backgroundColor
    ) {
        // Items appear in the enum's declaration order.
        MainNavigationItem.values().forEach { item ->
            val selected = currentDestination?.hierarchy?.any { it.route == item.route.name } == true
            // An item counts as selected when the current destination, or any graph enclosing it,
            // has the item's route name, so screens nested under a tab keep that tab highlighted.
            BottomNavigationItem(
                selected = selected,
                onClick = {
                    MainBottomBarNotifier.post(item)
                    if (currentDestination?.parent?.route != item.route.name) {
                        // The notifier post runs on every tap, even on the tab already shown.
                        // Navigation is skipped when the current destination's parent graph
                        // already has the item's route.
                        navController.navigate(item.route) {
                            // Pops back to the graph's start destination and saves the popped
                            // screens' state so restoreState can bring a tab's stack back;
                            // launchSingleTop avoids a second copy of the same destination.
                            popUpTo(navController.graph.findStartDestination().id) {
                                saveState = true
                            }
                            launchSingleTop = true
                            restoreState = true
                        }
                    }
                },
                icon = {
                    Icon(
                        painter = painterResource(id = item.icon),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                },
                modifier =
                Modifier
                    .navigationBarsPadding(),
                label = {
                    Text(
                        text = stringResource(id = item.label),
                        fontSize = 8.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Clip,
                        maxLines = 1,
                    )
                },
                selectedContentColor = MaterialTheme.colors.primary,
                unselectedContentColor = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.disabled)
            )
        }
    }
}

@ExperimentalAnimationApi
@PreviewThemes
@Composable
private fun MainBottomBarPreview() {
    // The preview uses a default SettingState and the system dark-mode flag.
    SONOCAPlayerTheme(
        SettingState(),
        isSystemInDarkTheme(),
    ) {
    }
}
