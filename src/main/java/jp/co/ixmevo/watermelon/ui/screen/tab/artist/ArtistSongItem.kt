/*
 * Draws the header row at the top of an artist's detail list. The row shows the artist name, the
 * album and track counts, and the artwork, with a person icon as fallback. Its repeat-all and
 * shuffle-all buttons play all of the artist's songs. Each time layout places the header, its
 * position within its parent goes into a shared offset flow, so other code collecting that flow
 * can track where the header sits.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource

import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.artworkUri
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.ui.screen.tab.component.MusicDetailHeader

import kotlinx.coroutines.flow.MutableStateFlow

class ArtistSongItem(
    private val artist: Artist,
    private val offsetFlow: MutableStateFlow<Offset>,
    private val playbackReactor: PlaybackReactor
) {
    @Composable
    operator fun LazyItemScope.invoke() {

        MusicDetailHeader(
            modifier = Modifier.onGloballyPositioned(
                onGloballyPositioned = OffsetPositionUpdater(offsetFlow)
            ),
            title = artist.name,
            subTitle = stringResource(R.string.list_item_artist_num_of_songs,
                artist.numberOfAlbums, artist.numberOfTracks),
            image = artist.artworkUri,
            imageShape = CircleShape,
            // Placeholder shown in place of the artist artwork
            {
                Icon(imageVector = Icons.Filled.Person, contentDescription = null)
            },
            onRepeat = PlayArtistRepeatAll(playbackReactor, artist),
            onShuffle = PlayArtistShuffleAll(playbackReactor, artist)
        )

        Divider()
    }
}
