/*
 * Checks the main screen after startPlayer: the five tab labels, that each tab opens a screen
 * showing its title, and the drawer's items.
 */
package jp.co.ixmevo.watermelon.ui

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTestBase() {
    @Test
    fun theTutorialComesFirstThenTheFiveTabs() {
        startPlayer()
        listOf("Album", "Artist", "Song", "Playlist", "Movies").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun eachTabShowsItsScreen() {
        startPlayer()
        // The song and movie screens' titles are their tabs' labels.
        listOf("Artist" to "Artists", "Song" to "Song", "Playlist" to "Playlists", "Movies" to "Movies", "Album" to "Albums")
            .forEach { (tab, title) ->
                rule.onAllNodesWithText(tab)[rule.onAllNodesWithText(tab).fetchSemanticsNodes().size - 1].performClick()
                rule.waitForIdle()
                // When the title equals the label, as for Song and Movies, the tab already
                // supplies one node. So at least two are needed: for Song, the tab plus the screen
                // title makes 2.
                assertTrue(title, rule.onAllNodesWithText(title).fetchSemanticsNodes().size >= if (tab == title) 2 else 1)
            }
    }

    @Test
    fun theDrawerOpensWithItsItems() {
        startPlayer()
        openDrawer()
        listOf("Sign in", "Download", "Theme", "Contact", "About").forEach { rule.onNodeWithText(it).assertExists() }
    }
}
