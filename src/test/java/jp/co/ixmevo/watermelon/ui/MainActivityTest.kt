package jp.co.ixmevo.watermelon.ui

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import jp.co.ixmevo.watermelon.ui.screen.MainActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun launch() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Settings load on a background thread before anything shows.
        awaitText("Use the player")
    }

    @After
    fun close() {
        scenario.close()
        stopKoin()
    }

    private fun awaitText(text: String) {
        repeat(100) {
            if (rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()) return
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        throw AssertionError("\"$text\" never showed")
    }

    private fun startPlayer() {
        rule.onNodeWithText("Sign in to download your songs").assertExists()
        rule.onNodeWithText("Use the player").performClick()
        awaitText("Albums")
    }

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
                assertTrue(title, rule.onAllNodesWithText(title).fetchSemanticsNodes().size >= if (tab == title) 2 else 1)
            }
    }

    @Test
    fun theDrawerOpensWithItsItems() {
        startPlayer()
        val menu = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .first { it.boundsInRoot.left < 50 && it.boundsInRoot.top < 50 }
        rule.onNode(SemanticsMatcher("menu button") { it.id == menu.id }).performClick()
        awaitText("User guide")
        listOf("Sign in", "Download", "Theme", "Contact", "About").forEach { rule.onNodeWithText(it).assertExists() }
    }
}
