package jp.co.ixmevo.watermelon.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import contentserver.ContentServer
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import jp.co.ixmevo.watermelon.sonocalib.data.Preference
import jp.co.ixmevo.watermelon.sonocalib.data.database.PlaylistDatabase
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState.PlayingMode
import jp.co.ixmevo.watermelon.ui.screen.MainActivity
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import mediaprovider.Id3
import mediaprovider.MediaProvider
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app as a user would: the Application, then an activity with the media permissions
 * granted. The app talks to the content server stand-in, started once on a free loopback port.
 */
abstract class AppTestBase {
    companion object {
        val server: ContentServer = ContentServer.startForTheApp(Files.createTempDirectory("content-server").toFile())

        /** Before any Application of these tests reads the settings. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            server.port
        }
    }

    @get:Rule
    val rule = createEmptyComposeRule()
    protected val app: Application get() = ApplicationProvider.getApplicationContext()
    protected val scenarios = mutableListOf<ActivityScenario<*>>()
    protected lateinit var media: MediaProvider

    @Before
    fun grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        server.reset()
        media = MediaProvider.register()
        // Each test is a fresh process: the store and the playlist database hold nothing of an earlier one.
        Store.update(MediaState())
        Store.update(PlaybackState())
        PlaylistDatabase::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    /** Two albums by two artists and one movie, from files of this test's own. */
    protected fun seedLibrary() {
        val dir = java.io.File(app.filesDir, "library").apply { mkdirs() }
        fun file(name: String) = java.io.File(dir, name).apply { writeBytes(ByteArray(64)) }
        media.addSong(file("sunrise.wav"), "Sunrise", "Summer Songs", "Aoi", 1, 180_000)
        media.addSong(file("seaside.wav"), "Seaside", "Summer Songs", "Aoi", 2, 200_000)
        media.addSong(file("neon.wav"), "Neon", "Night Drive", "Kei", 1, 240_000)
        media.addMovie(file("melon.mp4"), "Melon Movie", 600_000)
    }

    protected val user = ContentServer.User(login = "melon-user", mail = "melon@example.com")

    /** Signed in (the sign-in itself is SignInTest's), with an album and a movie on the server. */
    protected fun signInWithContents() {
        server.addUser(user)
        GlobalContext.get().get<Preference>().apply { secretKey = user.secretKey; userName = user.mail }
        val album = java.io.File(app.cacheDir, "Melon Album").apply { mkdirs() }
        Id3.write(java.io.File(album, "01.mp3"), mapOf("TIT2" to "Green", "TALB" to "Melon Album", "TPE1" to "Suika", "TRCK" to "1", "TLEN" to "150000"))
        Id3.write(java.io.File(album, "02.mp3"), mapOf("TIT2" to "Rind", "TALB" to "Melon Album", "TPE1" to "Suika", "TRCK" to "2", "TLEN" to "160000"))
        server.addContent("album-1", json("""{"music":{"album_id":1,"album_title":"Melon Album","album_artist":"Suika","songs":[
            {"song_id":1,"album_id":1,"song_title":"Green","song_artist":"Suika","track_num":1},{"song_id":2,"album_id":1,"song_title":"Rind","song_artist":"Suika","track_num":2}]}}"""), album)
        val movie = java.io.File(app.cacheDir, "Seed Movie").apply { mkdirs() }
        java.io.File(movie, "seed.mp4").writeBytes(ByteArray(64))
        server.addContent("movie-1", json("""{"movie":{"movie_id":1,"movie_title":"Seed Movie"}}"""), movie)
    }

    private fun json(text: String) = Json.decodeFromString(JsonObject.serializer(), text)

    /** Taps the last clickable node with that text, once there is one. */
    protected fun tap(text: String) {
        await("\"$text\" to tap") { rule.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(hasText(text) and hasClickAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
    }

    /** The titles of the media stand-in's audio or video rows. */
    protected fun titles(table: String): List<String> =
        app.contentResolver.query(android.net.Uri.parse("content://media/external/$table/media"), arrayOf("title"), null, null, null)!!
            .use { rows -> generateSequence { if (rows.moveToNext()) rows.getString(0) else null }.toList() }

    @After
    fun close() {
        scenarios.forEach { it.close() }
    }

    protected fun <A : Activity> launch(activity: Class<A>): ActivityScenario<A> =
        ActivityScenario.launch(activity).also { scenarios += it }

    protected fun <A : Activity> launch(intent: Intent): ActivityScenario<A> =
        ActivityScenario.launch<A>(intent).also { scenarios += it }

    /** Lets the main looper and the background work run until the condition holds. */
    protected fun await(what: String, done: () -> Boolean) {
        repeat(200) {
            if (done()) return
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            rule.waitForIdle()
            Thread.sleep(20)
        }
        throw AssertionError("$what never happened; the screen shows " +
            rule.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
                .map { it.config.getOrElseNullable(SemanticsProperties.Text) { null }?.joinToString() })
    }

    protected fun awaitText(text: String) = await("\"$text\"") { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** MainActivity past the first-launch tutorial, on the album tab. */
    protected fun startPlayer(): ActivityScenario<MainActivity> = launch(MainActivity::class.java).also {
        awaitText("Use the player")
        // A user reads the tutorial for a moment, long enough for the app to note its first launch.
        await("the first launch to be noted") { !Store.settingStateFlow.value.setting.isFirstLaunch }
        rule.onNodeWithText("Use the player").performClick()
        awaitText("Albums")
    }

    /** The bottom bar's tab of that label (the last node with it). */
    protected fun tab(label: String) {
        val nodes = rule.onAllNodesWithText(label)
        nodes[nodes.fetchSemanticsNodes().size - 1].performClick()
    }

    protected fun openDrawer() {
        val menu = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .first { it.boundsInRoot.left < 50 && it.boundsInRoot.top < 50 }
        click(menu)
        awaitText("User guide")
    }

    /** Clicks a node found by other means than a matcher. */
    protected fun click(node: SemanticsNode) = rule.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }).performClick()

    /** The mini player while a song of Summer Songs plays. */
    protected val miniPlayer = hasText("Aoi") and (hasText("Seaside") or hasText("Sunrise"))

    /** From the album tab, a song of the seeded album Summer Songs, until it plays. */
    protected fun playFromSummerSongs(title: String) {
        startPlayer()
        awaitText("Summer Songs")
        rule.onNodeWithText("Summer Songs").performClick()
        awaitText(title)
        rule.onNodeWithText(title).performClick()
        await("$title to play") {
            Store.playbackStateFlow.value.music.let { it.current?.title == title && it.playingMode == PlayingMode.PLAY }
        }
    }

    /** Opens the music player from the mini player. */
    protected fun expandPlayer() {
        rule.onNode(miniPlayer).performClick()
        await("the player") { rule.onAllNodesWithText("Aoi  -  Summer Songs").fetchSemanticsNodes().isNotEmpty() && rule.onAllNodes(miniPlayer).fetchSemanticsNodes().isEmpty() }
    }

    protected fun awaitStartedActivity(): Intent {
        var intent: Intent? = null
        await("an activity start") { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    protected fun pixel(scenario: ActivityScenario<*>, x: Int, y: Int): Int {
        rule.waitForIdle()
        var color = 0
        scenario.onActivity {
            val view = it.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            color = bitmap.getPixel(x, y)
        }
        return color
    }
}
