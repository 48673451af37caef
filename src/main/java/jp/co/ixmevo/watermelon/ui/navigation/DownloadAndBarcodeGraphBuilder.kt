/*
 * Registers the download list, album detail, movie detail and barcode reader destinations on
 * whatever graph builder invokes it, handing every screen the navController held by the
 * constructor. Only the two detail routes use accompanist's animated composable and take a
 * serialCode path argument.
 */
package jp.co.ixmevo.watermelon.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.navArgument
import com.google.accompanist.navigation.animation.composable as animatedComposable

class DownloadAndBarcodeGraphBuilder(
    private val navController: NavHostController,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(navGraphBuilder: NavGraphBuilder) {
        navGraphBuilder.composable(
            route = NavRoute.Download
        ) {
            downloadContent(navController)
        }
        // The route appends a "{serialCode}" placeholder after NavRoute.DownloadDetailForAlbum, so
        // navigating here needs that full path with a serial code, and the argument's settings
        // come from albumSerialCodeArgument; the movie route below follows the same pattern.
        navGraphBuilder.animatedComposable(
            route = "${NavRoute.DownloadDetailForAlbum}/{serialCode}",
            arguments = listOf(
                navArgument("serialCode", albumSerialCodeArgument)
            )
        ) {
            albumDetailContent(navController)
        }
        navGraphBuilder.animatedComposable(
            route = "${NavRoute.DownloadDetailForMovie}/{serialCode}",
            arguments = listOf(
                navArgument("serialCode", movieSerialCodeArgument)
            )
        ) {
            movieDetailContent(navController)
        }
        navGraphBuilder.composable(
            route = NavRoute.BarcodeReader
        ) {
            barcodeReaderContent(navController)
        }
    }
}
