/*
 * Exercises playlists end to end. It covers creation from a song's "Add to playlist" menu, one
 * song in two playlists, the repeat button, rename and delete, each tab's search bar, and
 * reordering and removing songs on the edit screen. Controls are found by position. openRowMenu
 * takes the rightmost clickable crossing the row's centre line, and search takes the rightmost
 * clickable above 50 px. createPlaylistWith returns only once the Store holds the named playlist
 * with one item, so later steps can build on it. Saving to disk is checked separately through
 * PlaylistDatabase.
 */
package jp.co.ixmevo.watermelon.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.sonocalib.data.RepeatMode
import jp.co.ixmevo.watermelon.sonocalib.data.database.PlaylistDatabase
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.ui.screen.AnalyticsForPlayMusic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaylistsTest : AppTestBase() {
    @Before
    fun seed() = seedLibrary()

    /**
     * Unlike the node-taking click, this one waits for the text and then clicks its first matching
     * node.
     */
    private fun click(text: String) {
        awaitText(text)
        rule.onAllNodesWithText(text)[0].performClick()
    }

    /** The overflow button at the end of the row that shows the text. */
    private fun openRowMenu(text: String) {
        awaitText(text)
        // The first match sets the row. Any clickable whose vertical span covers the row's centre
        // counts as part of that row.
        val row = rule.onAllNodesWithText(text)[0].fetchSemanticsNode().boundsInRoot
        val button = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.boundsInRoot.top <= row.center.y && it.boundsInRoot.bottom >= row.center.y }
            .maxBy { it.boundsInRoot.left }
        click(button)
    }

    private fun typeAndConfirm(text: String) {
        await("a text field") { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // onNode needs exactly one editable field on screen.
        rule.onNode(hasSetTextAction()).performTextReplacement(text)
        click("Confirm")
    }

    /** From the Song tab: a song's menu, a new playlist, then that playlist. */
    private fun createPlaylistWith(song: String, name: String) {
        tab("Song")
        openRowMenu(song)
        click("Add to playlist")
        click("New playlist")
        typeAndConfirm(name)
        // Once the name is confirmed, choosing it puts the song in. The await below confirms that
        // the Store received it.
        click(name)
        await("$song in $name") {
            // Matching both name and an item count of 1 ignores any other playlist, such as the
            // first one in a two-playlist test.
            Store.mediaStateFlow.value.playlists.any { it.name == name && it.items.size == 1 }
        }
    }

    @Test
    fun aPlaylistMadeFromTheAddDialogTakesTheSongAndOpensWithIt() {
        startPlayer()
        createPlaylistWith("Seaside", "Road Trip")
        tab("Playlist")
        click("Road Trip")
        awaitText("Seaside")
    }

    @Test
    fun aSongGoesIntoTwoPlaylistsAndBothAreSaved() {
        startPlayer()
        createPlaylistWith("Seaside", "Road Trip")
        createPlaylistWith("Seaside", "Beach")
        // The database is read on the IO dispatcher, blocking, so the test checks stored rows
        // rather than the Store's copy: two playlists with one item each.
        val saved = runBlocking(Dispatchers.IO) { PlaylistDatabase.getInstance(app).dao.fetchAll() }
        assertEquals(listOf(1, 1), saved.map { it.items.size })
    }

    @Test
    fun theRepeatButtonOfAPlaylistPlaysItAllInRepeat() {
        // Clearing this shared static means the assertion below can pass only if this tap set it.
        AnalyticsForPlayMusic.playingTab = null
        startPlayer()
        createPlaylistWith("Seaside", "Road Trip")
        tab("Playlist")
        click("Road Trip")
        awaitText("1 songs")
        // Below the top bar, the header's first button: repeat, then the artwork and shuffle.
        val repeat = rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button), useUnmergedTree = true)
            .fetchSemanticsNodes().filter { it.boundsInRoot.top >= 50 }
            .minWith(compareBy({ it.boundsInRoot.center.y.toInt() / 8 }, { it.boundsInRoot.left }))
        click(repeat)
        val music = { Store.playbackStateFlow.value.music }
        await("Seaside in repeat all") { music().current?.title == "Seaside" && music().repeatMode == RepeatMode.ALL }
        // Playback started here must be recorded as coming from the Playlist tab.
        assertEquals(Analytics.Tab.PLAYLIST, AnalyticsForPlayMusic.playingTab)
    }

    @Test
    fun aPlaylistIsRenamedAndDeletedFromItsMenu() {
        startPlayer()
        createPlaylistWith("Neon", "Road Trip")
        tab("Playlist")
        openRowMenu("Road Trip")
        click("Rename")
        typeAndConfirm("Night Ride")
        awaitText("Night Ride")
        openRowMenu("Night Ride")
        click("Delete")
        await("the playlist to go") { Store.mediaStateFlow.value.playlists.none { it.name == "Night Ride" } }
        // The playlist must leave the screen as well as the Store.
        assertTrue(rule.onAllNodesWithText("Night Ride").fetchSemanticsNodes().isEmpty())
    }

    /** Opens the tab's search bar, types the text, and waits for the other row to go. */
    private fun search(text: String, kept: String, gone: String) {
        awaitText(gone)
        val search = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.boundsInRoot.top < 50 }.maxBy { it.boundsInRoot.left }
        click(search)
        await("a search field") { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextReplacement(text)
        // Waiting for the other row to vanish shows the filter has applied before the kept row is
        // checked.
        await("$gone to go") { rule.onAllNodesWithText(gone).fetchSemanticsNodes().isEmpty() }
        awaitText(kept)
    }

    @Test
    fun theSearchBarFiltersEachTab() {
        startPlayer()
        search("Night", kept = "Night Drive", gone = "Summer Songs")
        tab("Artist")
        search("Ao", kept = "Aoi", gone = "Kei")
        // The playlists are made after the first two searches, and two are needed so the Playlist
        // search has something to hide.
        createPlaylistWith("Neon", "Road Trip")
        createPlaylistWith("Sunrise", "Drive Time")
        tab("Playlist")
        search("Road", kept = "Road Trip", gone = "Drive Time")
        tab("Song")
        search("Sea", kept = "Seaside", gone = "Sunrise")
    }

    @Test
    fun aPlaylistDeletedWhileSearchingLeavesTheList() {
        startPlayer()
        createPlaylistWith("Neon", "Road Trip")
        createPlaylistWith("Sunrise", "Drive Time")
        tab("Playlist")
        search("Road", kept = "Road Trip", gone = "Drive Time")
        openRowMenu("Road Trip")
        click("Delete")
        await("the playlist to go") { Store.mediaStateFlow.value.playlists.none { it.name == "Road Trip" } }
        // A deletion during a search must also remove the row from the filtered list, not only
        // from the Store.
        await("its row to go") { rule.onAllNodesWithText("Road Trip").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun theEditScreenReordersAndDeletesSongs() {
        startPlayer()
        createPlaylistWith("Sunrise", "Road Trip")
        tab("Song")
        openRowMenu("Seaside")
        click("Add to playlist")
        click("Road Trip")
        // Each call re-reads the Store, returning the playlist's titles in their saved order.
        fun titles() = Store.mediaStateFlow.value.playlists.first { it.name == "Road Trip" }.items.map { it.title }
        await("both songs in the playlist") { titles().size == 2 }
        // Capturing the order here keeps the checks independent of the order in which the two
        // additions ended up.
        val before = titles()
        tab("Playlist")
        openRowMenu("Road Trip")
        click("Edit")
        awaitText(before[1])
        // A press held for 1000 ms, then a drag up by 1.2 row heights over 200 ms, moves the
        // second song above the first.
        rule.onAllNodesWithText(before[1])[0].performTouchInput {
            down(center)
            advanceEventTime(1000)
            moveBy(Offset(0f, -height * 1.2f), 200)
            up()
        }
        // With two songs, a swap means the saved order is the reverse of before.
        await("the songs to swap") { titles() == before.reversed() }
        rule.onAllNodesWithText(before[0])[0].performTouchInput { swipeLeft() }
        // Swiping the original first song, now second, away must leave only the other one.
        await("the song to go") { titles() == listOf(before[1]) }
    }
}
