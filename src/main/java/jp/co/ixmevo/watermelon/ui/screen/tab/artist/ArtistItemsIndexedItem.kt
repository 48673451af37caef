/*
 * Composes one row of the artist list. It takes the artist at the given index and shows it with a
 * primary action and three labelled menu entries: add to playlist, repeat all and shuffle all.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor

class ArtistItemsIndexedItem(
    private val items: List<Artist>,
    private val navController: NavController,
    private val showPlaylistDialog: MutableState<Boolean>,
    private val playbackReactor: PlaybackReactor
) : @Composable LazyItemScope.(index: Int) -> Unit {
    /**
     * The LazyItemScope receiver is not used. Only index picks the row, and an index outside items
     * makes the lookup throw.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // Labels come from stringResource during composition, so they follow the current
        // resources. Each pair binds a label to its action object.
        ListItem(
            item,
            ArtistMenuAction1(navController, item),
            listOf(
                stringResource(R.string.playlist_add) to ArtistMenuAction2(item, showPlaylistDialog),
                stringResource(R.string.list_item_menu_all_repeat) to ArtistMenuAction3(playbackReactor, item),
                stringResource(R.string.list_item_menu_all_shuffle) to ArtistMenuAction4(playbackReactor, item)
            )
        )
    }
}
