/*
 * Checks the library tabs against the library that seedLibrary writes before every test. The
 * Album, Artist, Song and Movies tabs must list their entries, album and artist rows must open
 * their contents, and a tapped song must become the current music. Each test calls startPlayer
 * first, then switches with tab and waits with awaitText, so nothing is asserted before its text
 * has appeared.
 */
package jp.co.ixmevo.watermelon.ui

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryTabsTest : AppTestBase() {
    @Before
    fun seed() = seedLibrary()

    @Test
    fun theAlbumTabListsAlbums() {
        startPlayer()
        awaitText("Summer Songs")
        awaitText("Night Drive")
    }

    @Test
    fun theArtistTabListsArtists() {
        startPlayer()
        tab("Artist")
        awaitText("Aoi")
        awaitText("Kei")
    }

    @Test
    fun artistsWithOneInitialShareItsHeader() {
        val dir = java.io.File(app.filesDir, "library")
        // The 64-byte file gives the new song a real path. Adding Akane puts a second artist under
        // the initial A, beside Aoi.
        media.addSong(java.io.File(dir, "hikari.wav").apply { writeBytes(ByteArray(64)) }, "Hikari", "Lanterns", "Akane", 1, 150_000)
        startPlayer()
        tab("Artist")
        awaitText("Akane")
        awaitText("Aoi")
        // Even with two artists starting with A, there must be exactly one "A" header node, while
        // Kei keeps its own "K".
        assertEquals(1, rule.onAllNodesWithText("A").fetchSemanticsNodes().size)
        awaitText("K")
    }

    @Test
    fun theSongTabListsSongs() {
        startPlayer()
        tab("Song")
        listOf("Sunrise", "Seaside", "Neon").forEach { awaitText(it) }
    }

    @Test
    fun theMovieTabListsMovies() {
        startPlayer()
        tab("Movies")
        awaitText("Melon Movie")
    }

    @Test
    fun anAlbumOpensItsSongs() {
        startPlayer()
        awaitText("Summer Songs")
        rule.onNodeWithText("Summer Songs").performClick()
        awaitText("Sunrise")
        awaitText("Seaside")
    }

    @Test
    fun anArtistOpensTheirAlbumsAndSongs() {
        startPlayer()
        tab("Artist")
        // Requiring both texts picks the artist row, whose merged text carries an albums count,
        // rather than any node that shows only the name.
        val kei = hasText("Kei") and hasText("albums", substring = true)
        await("Kei's row") { rule.onAllNodes(kei).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(kei).performClick()
        awaitText("Night Drive")
        awaitText("Neon")
    }

    @Test
    fun tappingASongStartsItsPlayback() {
        startPlayer()
        tab("Song")
        awaitText("Neon")
        rule.onNodeWithText("Neon").performClick()
        // The check reads the shared Store, not the screen, so the tap only counts once the
        // playback state names Neon as the current music.
        await("Neon to play") { Store.playbackStateFlow.value.music.current?.title == "Neon" }
    }
}
