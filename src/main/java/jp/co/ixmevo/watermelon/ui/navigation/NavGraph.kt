/*
 * Builds the app's navigation graph on Accompanist's animated navigation, with routes given as
 * NavRoute values instead of raw strings. NavGraph hosts the Main screen and several nested
 * sub-graphs, each with its own start destination. It passes the same drawer and bottom sheet
 * state objects into them, so those screens share one drawer and one sheet. The wrapper functions
 * below turn each NavRoute into its name string and hand off to the library call. A destination
 * only matches when both declaring and navigating use that same name.
 */
package jp.co.ixmevo.watermelon.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.BottomSheetState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.DrawerState
import androidx.compose.material.DrawerValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.material.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavOptions
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.Navigator
import androidx.navigation.PopUpToBuilder
import androidx.navigation.createGraph
import androidx.navigation.navOptions
import com.google.accompanist.navigation.animation.AnimatedNavHost as animatedNavHost
import com.google.accompanist.navigation.animation.composable as animatedComposable
import com.google.accompanist.navigation.animation.navigation as animatedNavigation
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import jp.co.ixmevo.watermelon.ui.screen.MainScreen

/**
 * Every parameter has a remembered default: an animated controller, the Main start route, a closed
 * drawer and a collapsed sheet. A caller that passes its own drawer or sheet state can read or
 * drive that UI from outside the graph.
 */
@ExperimentalMaterialApi
@ExperimentalFoundationApi
@ExperimentalAnimationApi
@ExperimentalComposeUiApi
@Composable
fun NavGraph(
    navController: NavHostController = rememberAnimatedNavController(),
    startDestination: NavRoute = NavRoute.Main,
    drawerState: DrawerState = rememberDrawerState(DrawerValue.Closed),
    bottomSheetState: BottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed),
) {
    // This resolves to the local AnimatedNavHost wrapper below, not the imported alias, so
    // startDestination can stay a NavRoute.
    AnimatedNavHost(
        navController = navController,
        startDestination = startDestination,
    ) {
        // Main receives only the drawer state; it gets no navController or bottom sheet state
        // here.
        composable(NavRoute.Main) {
            MainScreen(
                drawerState = drawerState,
            )
        }
        // Navigating to NavRoute.AlbumGraph opens NavRoute.Album first, because that is this
        // sub-graph's start destination. Since every route becomes its name string, the names must
        // differ across the whole graph.
        navigation(
            startDestination = NavRoute.Album,
            route = NavRoute.AlbumGraph,
        ) {
            Album(
                navController = navController,
                bottomSheetState = bottomSheetState,
                drawerState = drawerState,
            )
            AlbumDetail(
                navController = navController,
                bottomSheetState = bottomSheetState,
            )
        }
        navigation(
            startDestination = NavRoute.Artist,
            route = NavRoute.ArtistGraph,
        ) {
            Artist(
                navController = navController,
                bottomSheetState = bottomSheetState,
                drawerState = drawerState,
            )
            ArtistDetail(
                navController = navController,
                bottomSheetState = bottomSheetState,
            )
        }
        // The Song and Movie graphs take a builder value instead of a trailing lambda, and it gets
        // drawer and sheet state but no navController.
        navigation(
            startDestination = NavRoute.Song,
            route = NavRoute.SongGraph,
            builder = SongGraphBuilder(
                drawerState = drawerState,
                bottomSheetState = bottomSheetState,
            ),
        )
        navigation(
            startDestination = NavRoute.Playlist,
            route = NavRoute.PlaylistGraph,
        ) {
            Playlist(
                navController = navController,
                bottomSheetState = bottomSheetState,
                drawerState = drawerState,
            )
            PlaylistDetail(
                navController = navController,
                bottomSheetState = bottomSheetState,
            )
        }
        navigation(
            startDestination = NavRoute.Movie,
            route = NavRoute.MovieGraph,
            builder = MovieGraphBuilder(
                drawerState = drawerState,
                bottomSheetState = bottomSheetState,
            ),
        )
        // The Download, Manage and About graphs get only the navController, with no drawer or
        // sheet state.
        navigation(
            startDestination = NavRoute.Download,
            route = NavRoute.DownloadGraph,
            builder = DownloadAndBarcodeGraphBuilder(
                navController = navController,
            ),
        )
        navigation(
            startDestination = NavRoute.Manage,
            route = NavRoute.ManageGraph,
            builder = ManageGraphBuilder(
                navController = navController,
            ),
        )
        navigation(
            startDestination = NavRoute.About,
            route = NavRoute.AboutGraph,
            builder = AboutGraphBuilder(
                navController = navController,
            ),
        )
    }
}

@ExperimentalAnimationApi
@Composable
fun AnimatedNavHost(
    navController: NavHostController,
    startDestination: NavRoute,
    modifier: Modifier = Modifier,
    route: String? = null,
    builder: NavGraphBuilder.() -> Unit,
) {
    // The graph is built again only when the route, the start route's name or the builder changes.
    // Otherwise the remembered graph is reused across recompositions.
    val graph = remember(route, startDestination.name, builder) {
        navController.createGraph(startDestination.name, route, builder)
    }
    // The prebuilt graph goes to the Accompanist overload that takes a NavGraph rather than a
    // builder lambda.
    animatedNavHost(navController, graph, modifier)
}

/**
 * The pop transitions default to the enter and exit transitions. For example, if only
 * enterTransition is given, popEnterTransition uses it as well, and a null value leaves the choice
 * to the library default.
 */
@ExperimentalAnimationApi
fun NavGraphBuilder.composable(
    route: NavRoute,
    arguments: List<NamedNavArgument> = emptyList(),
    deepLinks: List<NavDeepLink> = emptyList(),
    enterTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition)? = null,
    exitTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition)? = null,
    popEnterTransition: (
        AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition
    )? = enterTransition,
    popExitTransition: (
        AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition
    )? = exitTransition,
    content: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit,
) {
    // The arguments are positional, so their order must match the Accompanist composable
    // signature.
    animatedComposable(
        route.name,
        arguments,
        deepLinks,
        enterTransition,
        exitTransition,
        popEnterTransition,
        popExitTransition,
        content
    )
}

/**
 * No pop transitions can be passed here, so the nested graph always uses Accompanist's defaults
 * for them.
 */
@ExperimentalAnimationApi
fun NavGraphBuilder.navigation(
    startDestination: NavRoute,
    route: NavRoute,
    enterTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition)? = null,
    exitTransition: (AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition)? = null,
    builder: NavGraphBuilder.() -> Unit,
) {
    animatedNavigation(
        startDestination = startDestination.name,
        route = route.name,
        enterTransition = enterTransition,
        exitTransition = exitTransition,
        builder = builder,
    )
}

/**
 * This lets navigation option blocks pop back to a NavRoute; the inclusive or save-state settings
 * come from popUpToBuilder, which sets nothing by default.
 */
internal fun NavOptionsBuilder.popUpTo(
    route: NavRoute,
    popUpToBuilder: PopUpToBuilder.() -> Unit = {},
) {
    popUpTo(route.name, popUpToBuilder)
}

fun NavController.navigate(
    route: NavRoute,
    navOptions: NavOptions? = null,
    navigatorExtras: Navigator.Extras? = null,
) {
    // The string form must match the name that composable and navigation registered, or the
    // library finds no destination for it.
    navigate(route.name, navOptions, navigatorExtras)
}

fun NavController.navigate(
    route: NavRoute,
    builder: NavOptionsBuilder.() -> Unit,
) {
    // The builder is turned into NavOptions first, then the call goes to the overload above with
    // no navigator extras.
    navigate(route, navOptions(builder))
}
