/*
 * Drives the lyrics view of the expanded music player while Seaside from Summer Songs plays. It
 * covers the one-time guide, lyrics from the content server, the not-found state and the close
 * button. openPlayer must run first because it records the artwork bounds that tapArtwork and the
 * close-button filter depend on. dismissGuide must come next, since the artwork is tapped only
 * after the guide is gone.
 */
package jp.co.ixmevo.watermelon.ui

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import java.nio.file.Files
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import lyricsserver.LyricsServer
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Lyrics on the music player, with the lyrics SDK's server stand-in and the content server's lyrics. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class LyricsTest : AppTestBase() {
    companion object {
        /**
         * The lyrics server is started once in the companion, from a fresh temporary directory, so
         * every test in the class shares it.
         */
        val lyricsServer: LyricsServer = LyricsServer.startForTheApp(Files.createTempDirectory("lyrics").toFile())
    }

    private val guide = "Tap the artwork to show the lyrics."
    /**
     * openPlayer sets this field; tapArtwork and the close-button filter read it.
     */
    private lateinit var artwork: Rect

    @Before
    fun seed() = seedLibrary()

    /** Seaside playing, the player open, its lyrics guide read. */
    private fun openPlayer() {
        playFromSummerSongs("Seaside")
        expandPlayer()
        awaitText(guide)
        // The clickable guide is measured here because, once it is dismissed, tapArtwork looks for
        // a clickable with exactly these bounds.
        artwork = rule.onNode(hasText(guide) and hasClickAction()).fetchSemanticsNode().boundsInRoot
    }

    private fun dismissGuide() {
        rule.onNode(hasText(guide) and hasClickAction()).performClick()
        await("the guide to go") { rule.onAllNodesWithText(guide).fetchSemanticsNodes().isEmpty() }
    }

    private fun tapArtwork() {
        // If several clickables share the artwork's bounds, the last one in fetched order is
        // tapped.
        val node = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().last { it.boundsInRoot == artwork }
        click(node)
    }

    @Test
    fun theGuideShowsOnceAndATapDismissesIt() {
        openPlayer()
        dismissGuide()
        // The dismissal must also reach the stored settings and turn showLyricsGuide false, not
        // only clear the screen.
        await("the guide to be remembered") { !Store.settingStateFlow.value.setting.showLyricsGuide }
    }

    @Test
    fun tappingTheArtworkShowsTheContentServersLyrics() {
        // The key joins title, artist and album with slashes. The newline in the value must reach
        // the screen unchanged.
        server.update { lyrics["Seaside/Aoi/Summer Songs"] = "Waves come in\nWaves go out" }
        openPlayer()
        dismissGuide()
        tapArtwork()
        awaitText("Waves come in\nWaves go out")
    }

    @Test
    fun lyricsNotFoundOfferToRequestThem() {
        // No lyrics are registered for Seaside in this test, so the not-found text and the request
        // button must appear.
        openPlayer()
        dismissGuide()
        tapArtwork()
        awaitText("No lyrics were found.")
        awaitText("Request these lyrics")
    }

    @Test
    fun theCloseButtonHidesTheLyrics() {
        server.update { lyrics["Seaside/Aoi/Summer Songs"] = "Waves come in" }
        openPlayer()
        dismissGuide()
        tapArtwork()
        awaitText("Waves come in")
        // The close button: the small clickable in the artwork's top end corner.
        val close = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().last {
            // The filter requires a width under 60, a centre right of the artwork's centre, and a
            // centre less than 60 below the artwork's top. If several nodes qualify, last takes
            // the final one.
            it.boundsInRoot.width < 60 && it.boundsInRoot.center.x > artwork.center.x && it.boundsInRoot.center.y < artwork.top + 60
        }
        click(close)
        // The close is proven by the lyric line leaving the semantics tree.
        await("the lyrics to close") { rule.onAllNodesWithText("Waves come in").fetchSemanticsNodes().isEmpty() }
    }
}
