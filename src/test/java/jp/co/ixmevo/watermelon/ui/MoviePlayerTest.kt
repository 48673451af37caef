/*
 * Plays "Melon Movie" from the Movies tab in MoviePlayerActivity and checks its controls through
 * both the Store's movie state and the ExoPlayer underneath. Every test begins with openMovie. It
 * clicks the movie, captures the started intent, launches that activity itself, and waits until
 * three things hold: the Store reports PLAY, ExoPlayer has playWhenReady, and "10:00" shows. Some
 * tests keep the returned scenario to read the requested orientation or isFinishing. Others read
 * started and stopped services from the application's Robolectric shadow.
 */
package jp.co.ixmevo.watermelon.ui

import android.content.pm.ActivityInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import jp.co.ixmevo.watermelon.service.MoviePlaybackService
import jp.co.ixmevo.watermelon.sonocalib.common.player.MoviePlayerImpl
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState.PlayingMode
import jp.co.ixmevo.watermelon.ui.screen.player.MoviePlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A movie opened from the Movie tab, in MoviePlayerActivity with ExoPlayer. */
@RunWith(RobolectricTestRunner::class)
class MoviePlayerTest : AppTestBase() {
    /**
     * This is a getter, so each read sees the Store's current value rather than one captured when
     * the test was built.
     */
    private val movie get() = Store.playbackStateFlow.value.movie
    /**
     * The value is re-read on every access. The cast and !! require a MoviePlayerImpl whose
     * exoPlayer is already set, which the tests rely on only after openMovie.
     */
    private val exoPlayer get() = (movie.player as MoviePlayerImpl).exoPlayer!!

    @Before
    fun seed() = seedLibrary()

    private fun openMovie(): ActivityScenario<MoviePlayerActivity> {
        startPlayer()
        tab("Movies")
        awaitText("Melon Movie")
        rule.onNodeWithText("Melon Movie").performClick()
        // The click only requests the activity. The test launches it from the captured intent so
        // that it runs inside a scenario the test holds.
        val intent = awaitStartedActivity()
        assertEquals(MoviePlayerActivity::class.java.name, intent.component!!.className)
        return launch<MoviePlayerActivity>(intent).also {
            await("the movie to play") { movie.current?.title == "Melon Movie" && movie.playingMode == PlayingMode.PLAY && exoPlayer.playWhenReady }
            // The movie lasts 10:00, which is 600 000 ms. The slider test below depends on this
            // length, since half of it is 300 000 ms.
            awaitText("10:00")
        }
    }

    @Test
    fun aMovieOfTheMovieTabPlaysInThePlayer() {
        openMovie()
        awaitText("Melon Movie")
    }

    @Test
    fun thePlayerPausesAndPlays() {
        openMovie()
        rule.onNodeWithContentDescription("Pause button").performClick()
        await("a pause") { movie.playingMode == PlayingMode.PAUSE && !exoPlayer.playWhenReady }
        rule.onNodeWithContentDescription("Play button").performClick()
        await("play") { movie.playingMode == PlayingMode.PLAY && exoPlayer.playWhenReady }
    }

    @Test
    fun theButtonsAndTheSliderSeek() {
        openMovie()
        rule.onNodeWithContentDescription("Forward 10 seconds").performClick()
        // Positions are compared exactly: from 0 ms, forward gives 10 000 ms, and back returns to
        // 0.
        await("10 s on") { exoPlayer.currentPosition == 10_000L }
        rule.onNodeWithContentDescription("Back 10 seconds").performClick()
        await("10 s back") { exoPlayer.currentPosition == 0L }
        // The last slider: the music player's volume slider under MainActivity is the first.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).let { it[it.fetchSemanticsNodes().size - 1] }
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        // Setting progress to 0.5 of the 600 000 ms movie gives 0.5 × 600 000 = 300 000 ms.
        await("the middle of the movie") { exoPlayer.currentPosition == 300_000L }
    }

    @Test
    fun theRotateButtonTurnsTheScreen() {
        val scenario = openMovie()
        rule.onNodeWithContentDescription("Enter fullscreen movie content").performClick()
        // onActivity returns the scenario, not a value, so the orientation is copied out through
        // this var and tested afterwards.
        var orientation = 0
        await("landscape") { scenario.onActivity { orientation = it.requestedOrientation }; orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE }
    }

    @Test
    fun backFinishesThePlayerAndTheMiniPlayerReopensIt() {
        val scenario = openMovie()
        rule.onNodeWithContentDescription("Exit fullscreen movie content").performClick()
        var finishing = false
        await("the player to finish") { scenario.onActivity { finishing = it.isFinishing }; finishing }
        // Closing the scenario tears down the finished player before the test returns to the main
        // screen's tabs.
        scenario.close()
        tab("Album")
        awaitText("Melon Movie")
        rule.onNodeWithText("Melon Movie").performClick()
        val intent = awaitStartedActivity()
        assertEquals(MoviePlayerActivity::class.java.name, intent.component!!.className)
        // The tapped title must produce a new MoviePlayerActivity intent that carries the current
        // movie's id under EXTRA_ID_KEY.
        assertEquals(movie.current!!.id, intent.getStringExtra("EXTRA_ID_KEY"))
    }

    @Test
    fun theMovieServiceStartsWithPlaybackAndStopsWhenMusicPlays() {
        // The movie is closed at once, but the recorded service start remains. nextStartedService
        // consumes that entry.
        openMovie().close()
        assertEquals(MoviePlaybackService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        tab("Song")
        awaitText("Neon")
        rule.onNodeWithText("Neon").performClick()
        // Starting a song must both set the movie to STOP in the Store and record a stop of
        // MoviePlaybackService.
        await("the movie to stop") { movie.playingMode == PlayingMode.STOP }
        assertEquals(MoviePlaybackService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
