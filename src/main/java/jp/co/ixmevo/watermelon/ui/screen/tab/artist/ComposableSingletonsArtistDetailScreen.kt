/*
 * Keeps composable blocks for the artist detail screen as fixed values in one object, so each
 * block is built once and then reused. Two of them draw sample album and song rows from
 * placeholder entities. The album row takes the drop-down block below as its trailing content, so
 * that block must stay a RowScope content lambda.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.ui.component.DropDownMenu

object ComposableSingletonsArtistDetailScreen {
    /**
     * Fills the available space with the artist menu drawable, tinted white and inset 24dp on
     * every side; the null contentDescription marks the image as decorative for accessibility
     * services.
     */
    internal val lambda_1: @Composable () -> Unit = {
        Image(painter = painterResource(
            id = R.drawable.menu_artist), colorFilter = ColorFilter.Companion.tint(
            color = Color.Companion.White), contentDescription = null, modifier = Modifier.Companion.fillMaxSize().padding(
            all = 24.dp))
    }

    /**
     * Empty RowScope content, so a row given this block draws nothing in that slot.
     */
    internal val lambda_2: @Composable RowScope.() -> Unit = {
    }

    /**
     * Row content holding only the drop-down menu; lambda_4 passes it to the album row.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = {
        DropDownMenu()
    }

    // Sample album row with the drop-down menu as its trailing content
    internal val lambda_4: @Composable () -> Unit = {
        ArtistDetailListItemForAlbum(album = Album(id = "0",
                                                   title = "Title",
                                                   artist = "Artist",
                                                   songs = {
                                                       listOf() }), lambda_3)
    }

    // Sample song row using the default remaining arguments
    internal val lambda_5: @Composable () -> Unit = {
        ArtistDetailListItemForSong(song = Song(id = "0",
                                                title = "Song",
                                                artist = "Artist",
                                                trackNumber = 1,
                                                duration = 123.4,
                                                album = {
                                                    null }))
    }
}
