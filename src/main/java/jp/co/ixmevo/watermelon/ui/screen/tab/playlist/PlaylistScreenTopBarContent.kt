/*
 * Draws the playlist screen's top bar, which is the main title bar plus a search bar. Both are
 * driven by two Compose states owned by the caller. MainTopBar's trailing callback sets visibility
 * to true. SearchAppBar reads visibility and the query, writes typed text back, and its close
 * action resets both.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.ui.component.SearchAppBar
import jp.co.ixmevo.watermelon.ui.screen.MainTopBar

/* compiled from: PlaylistScreen.kt */
internal class PlaylistScreenTopBarContent(
    private val drawerState: DrawerState,
    private val showSearchBarDelegate: MutableState<Boolean>,
    private val searchTextDelegate: MutableState<String>,
) {

    @Composable
    operator fun invoke() {
        val title = stringResource(R.string.playlist_list)
        // remember, keyed on the state object, keeps one action instance across recompositions and
        // rebuilds it only when a different state is passed in.
        val showSearchBarAction = remember(showSearchBarDelegate) { ShowSearchBarAction(showSearchBarDelegate) }
        // The elevation keeps MainTopBar's default
        MainTopBar(title, drawerState, Modifier.statusBarsPadding()) { showSearchBarAction() }
        // Reading both .value fields here makes the bar recompose whenever visibility or the query
        // changes.
        SearchAppBar(
            Modifier.statusBarsPadding(),
            showSearchBarDelegate.value,
            searchTextDelegate.value,
            remember(searchTextDelegate) { SearchTextChangeHandler(searchTextDelegate) },
            remember(showSearchBarDelegate, searchTextDelegate) { CloseSearchAction(showSearchBarDelegate, searchTextDelegate) },
        )
    }
}
