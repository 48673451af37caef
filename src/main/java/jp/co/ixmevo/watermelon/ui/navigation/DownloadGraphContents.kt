/*
 * Content functions for the download graph's destinations. The two detail screens take their
 * serial code from the current back-stack entry's arguments.
 */
package jp.co.ixmevo.watermelon.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import jp.co.ixmevo.watermelon.ui.screen.drawer.download.BarcodeReaderScreen
import jp.co.ixmevo.watermelon.ui.screen.drawer.download.DownloadAlbumDetailScreen
import jp.co.ixmevo.watermelon.ui.screen.drawer.download.DownloadMovieDetailScreen
import jp.co.ixmevo.watermelon.ui.screen.drawer.download.DownloadScreen

/** The screens of DownloadAndBarcodeGraphBuilder; the detail routes carry the serial code. */
internal val albumSerialCodeArgument: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }
/**
 * Both builders only declare the argument as a string. The route must name it serialCode, which is
 * the key serialCode() reads.
 */
internal val movieSerialCodeArgument: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }

@Composable
internal fun downloadContent(navController: NavHostController) {
    DownloadScreen(navController = navController)
}

@Composable
internal fun albumDetailContent(navController: NavHostController) {
    // serialCode() throws through !! when there is no current entry or the argument is absent, so
    // this destination must be reached with the code in its route.
    DownloadAlbumDetailScreen(serialCode = navController.serialCode(), navController = navController)
}

@Composable
internal fun movieDetailContent(navController: NavHostController) {
    DownloadMovieDetailScreen(serialCode = navController.serialCode(), navController = navController)
}

@Composable
internal fun barcodeReaderContent(navController: NavHostController) {
    BarcodeReaderScreen(navController = navController)
}

/** Read once from the entry shown when the screen arrives, so it stays while the screen leaves. */
@Composable
private fun NavHostController.serialCode(): String = remember { currentBackStackEntry?.arguments?.getString("serialCode")!! }
