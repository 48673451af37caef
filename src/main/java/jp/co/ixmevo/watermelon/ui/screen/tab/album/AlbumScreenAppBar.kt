/*
 * Draws the album list's main top bar and its search bar together, both driven by two pieces of
 * Compose state owned by the caller. Tapping search in the main bar sets the visibility flag that
 * the search bar reads. Typing writes straight into the shared query text.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.ui.component.SearchAppBar
import jp.co.ixmevo.watermelon.ui.screen.MainTopBar

internal class AlbumScreenAppBar(
    private val drawerState: DrawerState,
    private val showSearchBar: MutableState<Boolean>,
    private val searchText: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        MainTopBar(
            title = stringResource(id = R.string.album_list),
            drawerState = drawerState,
            modifier = Modifier.statusBarsPadding(),
            onTapSearch = { showSearchBar.value = true },
        )
        SearchAppBar(
            modifier = Modifier.statusBarsPadding(),
            visible = showSearchBar.value,
            value = searchText.value,
            onChangeText = { searchText.value = it },
            onTapClose = {
                showSearchBar.value = false
                searchText.value = ""
            },
        )
    }
}
