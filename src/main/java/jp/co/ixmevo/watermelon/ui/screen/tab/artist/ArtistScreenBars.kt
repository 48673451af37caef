/*
 * Draws the artist tab's title bar and a search bar, both driven by two state holders that the
 * caller owns and passes in. Tapping search on the title bar sets showSearchBar to true, which
 * makes SearchAppBar visible. Typed text is written straight into searchText on each change.
 * Closing the bar sets visibility back to false and clears the text, so reopening it starts with
 * an empty query.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.ui.component.SearchAppBar
import jp.co.ixmevo.watermelon.ui.screen.MainTopBar

@Composable
internal fun ArtistScreenBars(
    drawerState: DrawerState,
    showSearchBar: MutableState<Boolean>,
    searchText: MutableState<String>,
) {
    MainTopBar(
        title = stringResource(R.string.artist_list),
        drawerState = drawerState,
        modifier = Modifier.statusBarsPadding(),
        onTapSearch = { showSearchBar.value = true }
    )
    SearchAppBar(
        modifier = Modifier.statusBarsPadding(),
        visible = showSearchBar.value,
        value = searchText.value,
        onChangeText = { searchText.value = it },
        onTapClose = {
            showSearchBar.value = false
            searchText.value = ""
        }
    )
}
