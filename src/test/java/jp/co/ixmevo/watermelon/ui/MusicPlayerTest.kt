/*
 * Checks the music player on a 360×760 dp screen. It covers playback from the Summer Songs album
 * detail, the mini player, the expanded player's controls, the volume slider, sharing, the
 * foreground-service notification and media-button broadcasts. Buttons are found by geometry, not
 * by label. buttonsFrom collects every Button-role node at or below a piece of text and orders
 * them in rows, and control indexes that order. Results are judged from the Store's music state
 * and its player, so tests wait with playing or await until both agree.
 */
package jp.co.ixmevo.watermelon.ui

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.view.KeyEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import jp.co.ixmevo.watermelon.service.MusicPlaybackService
import jp.co.ixmevo.watermelon.sonocalib.data.RepeatMode
import jp.co.ixmevo.watermelon.sonocalib.data.ShuffleMode
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState.PlayingMode
import jp.co.ixmevo.watermelon.ui.screen.player.component.CurrentPlayAlbum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The music player, from a song tapped in the album detail, on a phone-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class MusicPlayerTest : AppTestBase() {
    /**
     * This getter re-reads the Store on every access, so awaited conditions see fresh state.
     */
    private val music get() = Store.playbackStateFlow.value.music

    @Before
    fun seed() = seedLibrary()

    /**
     * All three must hold at once: the Store names the song, its mode is PLAY, and the player
     * itself reports playing.
     */
    private fun playing(title: String) = await("$title to play") {
        music.current?.title == title && music.playingMode == PlayingMode.PLAY && music.player.isPlaying
    }

    /** The buttons inside or below the node with that text, top to bottom, left to right. */
    private fun buttonsFrom(text: String): List<SemanticsNode> {
        // When several nodes contain the text, the last one fetched sets the top edge. Buttons
        // whose top lies above that edge are ignored.
        val top = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().last().boundsInRoot.top
        // The unmerged tree is needed to reach buttons nested inside merged rows.
        return rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button), useUnmergedTree = true)
            .fetchSemanticsNodes().filter { it.boundsInRoot.top >= top }
            .sortedWith(compareBy({ it.boundsInRoot.center.y.toInt() / 8 }, { it.boundsInRoot.left }))
    }

    /** The player's buttons: previous, play/pause, next, repeat, shuffle, album, share. */
    private fun control(index: Int) = buttonsFrom("Aoi  -  Summer Songs")[index]

    @Test
    fun aSongOfTheAlbumDetailPlaysAndTheMiniPlayerShowsIt() {
        playFromSummerSongs("Sunrise")
        playing("Sunrise")
        await("the mini player") { rule.onAllNodes(miniPlayer).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun theMiniPlayerPausesAndPlays() {
        playFromSummerSongs("Sunrise")
        await("the mini player") { rule.onAllNodes(miniPlayer).fetchSemanticsNodes().isNotEmpty() }
        // In the mini player, the last button at or below "Aoi" is the play/pause toggle, and it
        // is clicked twice.
        click(buttonsFrom("Aoi").last())
        await("a pause") { music.playingMode == PlayingMode.PAUSE && !music.player.isPlaying }
        click(buttonsFrom("Aoi").last())
        playing("Sunrise")
    }

    @Test
    fun thePlayerPausesPlaysAndSkips() {
        playFromSummerSongs("Seaside")
        expandPlayer()
        click(control(1))
        await("a pause") { music.playingMode == PlayingMode.PAUSE && !music.player.isPlaying }
        click(control(1))
        playing("Seaside")
        click(control(2))
        // Next from Seaside must reach Sunrise, and previous must return to Seaside.
        playing("Sunrise")
        click(control(0))
        playing("Seaside")
    }

    @Test
    fun aTapOnTheCircleSeeks() {
        playFromSummerSongs("Sunrise")
        expandPlayer()
        val playPause = control(1).boundsInRoot
        // Three o'clock on the circle around the play button is a quarter of the song's 180 s.
        rule.onRoot().performTouchInput { this.click(Offset(playPause.center.x + 52, playPause.center.y)) }
        // The 1 s window allows for playback moving on after the seek lands at 45 000 ms.
        await("a seek to 45 s") { music.player.currentTime in 45_000..46_000 }
    }

    @Test
    fun theRepeatButtonCyclesTheModes() {
        playFromSummerSongs("Sunrise")
        expandPlayer()
        // Each click must reach the Store before the next one, and the cycle runs ONE, then ALL,
        // then back to NONE.
        for (mode in listOf(RepeatMode.ONE, RepeatMode.ALL, RepeatMode.NONE)) {
            click(control(3))
            await("repeat $mode") { music.repeatMode == mode }
        }
    }

    @Test
    fun theShuffleButtonTogglesShuffle() {
        playFromSummerSongs("Sunrise")
        expandPlayer()
        // The same button switches the shuffle mode between PLAYER_SONGS and OFF.
        click(control(4))
        await("shuffle") { music.shuffleMode == ShuffleMode.PLAYER_SONGS }
        click(control(4))
        await("no shuffle") { music.shuffleMode == ShuffleMode.OFF }
    }

    @Test
    fun theVolumeSliderSetsTheMusicVolume() {
        playFromSummerSongs("Sunrise")
        expandPlayer()
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // onNode needs exactly one SetProgress node here, the player's volume slider.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(0.2f) }
        // The expected volume is the rounded value of max × 0.2. With a maximum of 15, that is
        // round(3.0) = 3.
        await("the volume") { audio.getStreamVolume(AudioManager.STREAM_MUSIC) == Math.round(max * 0.2f) }
    }

    @Test
    fun theAlbumButtonShowsTheCurrentAlbumToPlayFrom() {
        playFromSummerSongs("Sunrise")
        expandPlayer()
        click(control(5))
        // Visibility is read from the CurrentPlayAlbum object itself, not from the semantics tree.
        await("the album face") { CurrentPlayAlbum.isVisible }
        // The last node containing "Seaside" is taken, skipping any earlier match such as the
        // player's own title.
        val seaside = rule.onAllNodes(hasText("Seaside", substring = true)).fetchSemanticsNodes().last()
        click(seaside)
        playing("Seaside")
    }

    @Test
    fun theShareButtonSendsTheSongTitle() {
        playFromSummerSongs("Sunrise")
        expandPlayer()
        click(control(6))
        val chooser = awaitStartedActivity()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Reading the extra without a class argument is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        assertEquals("Sunrise", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theServiceNotificationControlsThePlayer() {
        playFromSummerSongs("Seaside")
        // Robolectric only records the service start. The test therefore builds the service from
        // that intent and runs create and startCommand to get its foreground notification.
        val started = shadowOf(app).nextStartedService
        assertEquals(MusicPlaybackService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(MusicPlaybackService::class.java, started).create().startCommand(0, 1).get()
        val actions = shadowOf(service).lastForegroundNotification!!.actions
        // This order fixes the indexes used below: 0 is Previous, 1 is Pause, 2 is Next.
        assertEquals(listOf("Previous", "Pause", "Next"), actions.map { it.title.toString() })
        actions[2].actionIntent.send()
        playing("Sunrise")
        actions[0].actionIntent.send()
        playing("Seaside")
        actions[1].actionIntent.send()
        await("a pause") { music.playingMode == PlayingMode.PAUSE }
    }

    private fun pressMediaButton(keyCode: Int) {
        // Each press is sent as a down event followed by an up event, in two separate broadcasts.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            // setPackage limits the broadcast to the app's own package.
            app.sendBroadcast(Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.packageName)
                .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(action, keyCode)))
        }
    }

    @Test
    fun aMediaButtonPressOfNextMovesOneSong() {
        playFromSummerSongs("Seaside")
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_NEXT)
        playing("Sunrise")
        // Idle is awaited several times so that any late handling of the two events can run. The
        // song must still be Sunrise, proving the press moved exactly one song.
        repeat(5) { rule.waitForIdle() }
        assertTrue(music.current?.title == "Sunrise")
    }

    @Test
    fun theHeadsetButtonPausesAndPlays() {
        playFromSummerSongs("Seaside")
        // The hook key toggles playback: the first press pauses and the second plays again.
        pressMediaButton(KeyEvent.KEYCODE_HEADSETHOOK)
        await("a pause") { music.playingMode == PlayingMode.PAUSE }
        pressMediaButton(KeyEvent.KEYCODE_HEADSETHOOK)
        await("playing again") { music.playingMode == PlayingMode.PLAY }
    }
}
