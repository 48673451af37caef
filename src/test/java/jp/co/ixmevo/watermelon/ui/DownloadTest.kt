package jp.co.ixmevo.watermelon.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import contentserver.ContentServer
import java.io.File
import jp.co.ixmevo.watermelon.sonocalib.common.filesystem.FileSystem
import jp.co.ixmevo.watermelon.sonocalib.data.Preference
import jp.co.ixmevo.watermelon.sonocalib.data.database.PlaylistDatabase
import jp.co.ixmevo.watermelon.ui.screen.MainActivity
import jp.co.ixmevo.watermelon.ui.screen.drawer.download.DownloadActivity
import jp.co.ixmevo.watermelon.ui.screen.player.MoviePlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import mediaprovider.Id3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Purchased contents, from the drawer's Download, on the content server stand-in. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest : AppTestBase() {
    private val user = ContentServer.User(login = "melon-user", mail = "melon@example.com")

    /** Signed in (the sign-in itself is SignInTest's), with an album and a movie on the server. */
    @Before
    fun signInAndStock() {
        server.addUser(user)
        GlobalContext.get().get<Preference>().apply { secretKey = user.secretKey; userName = user.mail }
        val album = File(app.cacheDir, "Melon Album").apply { mkdirs() }
        Id3.write(File(album, "01.mp3"), mapOf("TIT2" to "Green", "TALB" to "Melon Album", "TPE1" to "Suika", "TRCK" to "1", "TLEN" to "150000"))
        Id3.write(File(album, "02.mp3"), mapOf("TIT2" to "Rind", "TALB" to "Melon Album", "TPE1" to "Suika", "TRCK" to "2", "TLEN" to "160000"))
        server.addContent("album-1", json("""{"music":{"album_id":1,"album_title":"Melon Album","album_artist":"Suika","songs":[
            {"song_id":1,"album_id":1,"song_title":"Green","track_num":1},{"song_id":2,"album_id":1,"song_title":"Rind","track_num":2}]}}"""), album)
        val movie = File(app.cacheDir, "Seed Movie").apply { mkdirs() }
        File(movie, "seed.mp4").writeBytes(ByteArray(64))
        server.addContent("movie-1", json("""{"movie":{"movie_id":1,"movie_title":"Seed Movie"}}"""), movie)
    }

    private fun json(text: String) = Json.decodeFromString(JsonObject.serializer(), text)

    private fun openDownload() {
        launch(MainActivity::class.java)
        awaitText("Albums")
        openDrawer()
        rule.onNodeWithText("Download").performClick()
        launch<DownloadActivity>(awaitStartedActivity())
    }

    private fun click(text: String) {
        await("\"$text\" to tap") { rule.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(hasText(text) and hasClickAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
    }

    private fun titles(table: String): List<String> =
        app.contentResolver.query(android.net.Uri.parse("content://media/external/$table/media"), arrayOf("title"), null, null, null)!!
            .use { rows -> generateSequence { if (rows.moveToNext()) rows.getString(0) else null }.toList() }

    /** The QR reader's manual entry: type the code, then confirm. */
    private fun enter(serialCode: String) {
        click("QRコードからダウンロード")
        type(serialCode)
    }

    private fun type(serialCode: String) {
        click("Enter the serial code")
        await("the serial code field") { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextReplacement(serialCode)
        click("Confirm")
    }

    @Test
    fun thePurchasedContentsAreListed() {
        server.addSerialCode("ALBUM-1", ContentServer.SerialCode("album-1", activatedBy = user.login))
        server.addSerialCode("MOVIE-1", ContentServer.SerialCode("movie-1", activatedBy = user.login))
        openDownload()
        awaitText("Melon Album")
        awaitText("Seed Movie")
    }

    @Test
    fun anAlbumIsActivatedByItsSerialCodeDownloadedAndOpened() {
        server.addSerialCode("ALBUM-1", ContentServer.SerialCode("album-1", messageEn = "Thank you"))
        openDownload()
        enter("ALBUM-1")
        click("OK")
        awaitText("2 songs")
        click("Download")
        // The serial code's message; the download goes on once it is read.
        awaitText("Thank you")
        click("OK")
        awaitText("Download completed.")
        assertEquals(user.login, server.state().serialCodes.getValue("ALBUM-1").activatedBy)
        assertEquals(setOf("Green", "Rind"), titles("audio").toSet())
        val smart = runBlocking(Dispatchers.IO) { PlaylistDatabase.getInstance(app).dao.fetchAll() }.single()
        assertEquals(2, smart.items.size)
        val fileSystem = GlobalContext.get().get<FileSystem>()
        assertTrue(File(fileSystem.backupDir).list()!!.isNotEmpty())
        click("OK")
        // MainActivity opens the album it was told of.
        awaitText("Rind")
        await("the album's songs") { rule.onAllNodesWithText("Green").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aMovieIsActivatedDownloadedAndPlayed() {
        server.addSerialCode("MOVIE-1", ContentServer.SerialCode("movie-1"))
        openDownload()
        enter("MOVIE-1")
        click("OK")
        awaitText("Seed Movie")
        click("Download")
        awaitText("Download completed.")
        assertEquals(listOf("Seed Movie"), titles("video"))
        click("OK")
        // After the QR reader's camera permission request, the movie player.
        await("the movie player") { shadowOf(app).nextStartedActivity?.component?.className == MoviePlayerActivity::class.java.name }
    }

    @Test
    fun invalidExpiredAndUsedSerialCodesAreRefused() {
        server.addSerialCode("EXPIRED", ContentServer.SerialCode("album-1", state = "expired"))
        server.addSerialCode("USED", ContentServer.SerialCode("album-1", activatedBy = "someone-else"))
        openDownload()
        click("QRコードからダウンロード")
        for ((code, message) in listOf(
            "NO-SUCH" to "This serial code is not valid.",
            "EXPIRED" to "This serial code has expired.",
            "USED" to "This serial code has already been used.",
        )) {
            type(code)
            // A code the server knows shows its content first, to be activated.
            if (code != "NO-SUCH") click("OK")
            awaitText(message)
            click("OK")
        }
    }

    @Test
    fun theSerialCodesMessageShowsAndAStopEndsTheDownloadQuietly() {
        server.addSerialCode("ALBUM-1", ContentServer.SerialCode("album-1", activatedBy = user.login, messageEn = "Only until spring", isContinue = false))
        openDownload()
        click("Melon Album")
        click("Download")
        awaitText("Only until spring")
        click("OK")
        await("the message to go") { rule.onAllNodesWithText("Only until spring").fetchSemanticsNodes().isEmpty() }
        assertTrue(titles("audio").isEmpty())
        assertTrue(rule.onAllNodesWithText("Download failed", substring = true).fetchSemanticsNodes().isEmpty())
    }
}
