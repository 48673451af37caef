/*
 * Renders the main screen body. It starts from a route chosen by the loaded setting and passes
 * through the navigation, bottom sheet, setting and playback objects supplied at construction.
 */
package jp.co.ixmevo.watermelon.ui.screen

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Setting
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState

internal class MainScreenBodyContent constructor(
    private val navController: NavHostController,
    private val bottomSheetScaffoldState: BottomSheetScaffoldState,
    private val settingState: SettingState,
    private val playbackState: PlaybackState,
    private val playbackReactor: PlaybackReactor,
    private val setting: MutableState<Setting?>
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The !! throws while setting is still null, so this content must be shown only after the
        // setting has loaded. Because setting is a MutableState read during composition, a later
        // change to it triggers recomposition here.
        val initialDestination = rememberInitialNavRoute(setting.value!!)

        MainScreenContent(
            navController = navController,
            initialNavRoute = initialDestination,
            sheetState = bottomSheetScaffoldState,
            settingState = settingState,
            playbackState = playbackState,
            playbackReactor = playbackReactor
        )
    }
}
