/*
 * Builds sample state for a preview of DownloadScreen. It creates a signed-in profile and a mixed
 * list of active media, wraps the list in an ActivationState, and passes both to the screen.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.compose.runtime.Composable
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.UserProfile
import jp.co.ixmevo.watermelon.sonocalib.store.state.ActivationState
import jp.co.ixmevo.watermelon.sonocalib.store.state.AuthState

@Composable
fun DownloadScreenPreview() {
    // Only the email is set; every other profile field keeps its default.
    val authState = AuthState(
        profile = UserProfile(email = "user@mail.example")
    )

    // Every third item is a movie, the rest are albums
    val mediaInfoList = (1 until 10).map {
        // The range 1 until 10 yields ids 1 to 9, so ids 3, 6 and 9 become movies and the other
        // six become albums.
        if (it % 3 == 0) MediaInfo(id = it.toString(), movie = Movie(title = "Movie"))
        else MediaInfo(
            id = it.toString(),
            album = Album(title = "Album", artist = "Artist")
        )
    }
    // The sample list is the only field set; the rest of ActivationState keeps its defaults.
    val activationState = ActivationState(
        activeMediaList = mediaInfoList
    )
    DownloadScreen(
        authState,
        null,
        activationState
    )
}
