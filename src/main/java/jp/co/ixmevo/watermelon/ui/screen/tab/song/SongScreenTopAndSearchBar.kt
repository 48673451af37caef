/*
 * Builds the song tab's top area as one composable: a MainTopBar titled with the song_list string
 * and a SearchAppBar, each padded below the status bar. Both read and write the shared
 * showSearchBar and searchText states. The top bar's trailing lambda shows the search bar, and
 * every text change is written straight into searchText.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.song

import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.ui.component.SearchAppBar
import jp.co.ixmevo.watermelon.ui.screen.MainTopBar

@Suppress("FunctionName")
internal fun SongScreenTopAndSearchBar(
    drawerState: DrawerState,
    showSearchBar: MutableState<Boolean>,
    searchText: MutableState<String>,
): @Composable () -> Unit = {

    MainTopBar(
        modifier = Modifier.statusBarsPadding(),
        title = stringResource(id = R.string.song_list),
        drawerState = drawerState,
    ) {
        // Setting this state recomposes the SearchAppBar below with visible true.
        showSearchBar.value = true
    }

    SearchAppBar(
        modifier = Modifier.statusBarsPadding(),
        visible = showSearchBar.value,
        value = searchText.value,
        onChangeText = { searchText.value = it },
    ) {
        // Hiding the bar also clears searchText, so the next time the bar appears it starts with
        // an empty query.
        showSearchBar.value = false
        searchText.value = ""
    }
}
