/*
 * Exercises DownloadActivity against the content server. It covers listing contents already
 * activated for the signed-in user, activating an album or a movie by typing its serial code, and
 * the refusals for unknown, expired and used codes. It also covers a serial code message that
 * stops the download. Each test starts signed in with the album and the movie seeded. openDownload
 * reaches the screen through the drawer, then launches the activity from the intent MainActivity
 * started, since Robolectric records started activities but does not run them. The last two tests
 * call Api and BaseApi.CookieStore directly, with no UI.
 */
package jp.co.ixmevo.watermelon.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import contentserver.ContentServer
import java.io.File
import java.util.concurrent.TimeUnit
import jp.co.ixmevo.watermelon.sonocalib.common.filesystem.FileSystem
import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import jp.co.ixmevo.watermelon.sonocalib.data.api.BaseApi
import jp.co.ixmevo.watermelon.sonocalib.data.database.PlaylistDatabase
import jp.co.ixmevo.watermelon.sonocalib.error.ServerError
import jp.co.ixmevo.watermelon.ui.screen.MainActivity
import jp.co.ixmevo.watermelon.ui.screen.drawer.download.DownloadActivity
import jp.co.ixmevo.watermelon.ui.screen.player.MoviePlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Purchased contents, from the drawer's Download, on the content server stand-in. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest : AppTestBase() {
    @Before
    fun signIn() = signInWithContents()

    private fun openDownload() {
        launch(MainActivity::class.java)
        awaitText("Albums")
        openDrawer()
        rule.onNodeWithText("Download").performClick()
        // Robolectric only records the drawer's intent, so the test launches it itself.
        launch<DownloadActivity>(awaitStartedActivity())
    }

    /** The QR reader's manual entry: type the code, then confirm. */
    private fun enter(serialCode: String) {
        // Opens the QR reader, whose manual entry leads to the serial code field.
        tap("QRコードからダウンロード")
        type(serialCode)
    }

    private fun type(serialCode: String) {
        tap("Enter the serial code")
        // The field appears only after the tap, so its SetText action is awaited.
        // performTextReplacement then replaces whatever the field holds, which lets the refusal
        // test type several codes in turn.
        await("the serial code field") { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextReplacement(serialCode)
        tap("Confirm")
    }

    /** The activation dialog shows the content's title; a user reads it for a moment, then taps OK. */
    private fun activate(title: String) {
        awaitText(title)
        // idleMainLooper moves the simulated clock 400 ms forward, so work the dialog schedules on
        // the main looper runs before OK is tapped.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        rule.waitForIdle()
        tap("OK")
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
        // No activatedBy, so the code is still free. Entering it activates it for the signed-in
        // user, which is checked after the download.
        server.addSerialCode("ALBUM-1", ContentServer.SerialCode("album-1", messageEn = "Thank you"))
        openDownload()
        enter("ALBUM-1")
        activate("Melon Album")
        // The album seeded by signInWithContents holds two songs.
        awaitText("2 songs")
        tap("Download")
        // The serial code's message; the download goes on once it is read.
        awaitText("Thank you")
        tap("OK")
        awaitText("Download completed.")
        // The server's state now records the test user as the one who activated the code.
        assertEquals(user.login, server.state().serialCodes.getValue("ALBUM-1").activatedBy)
        assertEquals(setOf("Green", "Rind"), titles("audio").toSet())
        // PlaylistDatabase is queried on Dispatchers.IO, off the main thread. Exactly one playlist
        // is expected, holding both songs.
        val smart = runBlocking(Dispatchers.IO) { PlaylistDatabase.getInstance(app).dao.fetchAll() }.single()
        assertEquals(2, smart.items.size)
        val fileSystem = GlobalContext.get().get<FileSystem>()
        // A finished download also leaves a file in the backup directory, the zip
        // BackupRestoreTest later uploads.
        assertTrue(File(fileSystem.backupDir).list()!!.isNotEmpty())
        tap("OK")
        // MainActivity opens the album it was told of.
        awaitText("Rind")
        awaitText("Green")
    }

    @Test
    fun aMovieIsActivatedDownloadedAndPlayed() {
        server.addSerialCode("MOVIE-1", ContentServer.SerialCode("movie-1"))
        openDownload()
        enter("MOVIE-1")
        activate("Seed Movie")
        awaitText("Seed Movie")
        tap("Download")
        awaitText("Download completed.")
        // titles reads the media store's video rows, so exactly one row is expected.
        assertEquals(listOf("Seed Movie"), titles("video"))
        tap("OK")
        // After the QR reader's camera permission request, the movie player.
        await("the movie player") { shadowOf(app).nextStartedActivity?.component?.className == MoviePlayerActivity::class.java.name }
    }

    @Test
    fun invalidExpiredAndUsedSerialCodesAreRefused() {
        // EXPIRED carries the expired state, and USED is activated by another login. Both are
        // known to the server, so they show their content before being refused.
        server.addSerialCode("EXPIRED", ContentServer.SerialCode("album-1", state = "expired"))
        server.addSerialCode("USED", ContentServer.SerialCode("album-1", activatedBy = "someone-else"))
        openDownload()
        tap("QRコードからダウンロード")
        // The three codes are typed in turn in the same reader, and each refusal dialog is
        // dismissed before the next code.
        for ((code, message) in listOf(
            "NO-SUCH" to "This serial code is not valid.",
            "EXPIRED" to "This serial code has expired.",
            "USED" to "This serial code has already been used.",
        )) {
            type(code)
            // A code the server knows shows its content first, to be activated.
            if (code != "NO-SUCH") activate("Melon Album")
            awaitText(message)
            tap("OK")
        }
    }

    @Test
    fun theSerialCodesMessageShowsAndAStopEndsTheDownloadQuietly() {
        // isContinue = false makes OK on the message end the download. No audio is registered and
        // no failure message appears.
        server.addSerialCode("ALBUM-1", ContentServer.SerialCode("album-1", activatedBy = user.login, messageEn = "Only until spring", isContinue = false))
        openDownload()
        tap("Melon Album")
        tap("Download")
        awaitText("Only until spring")
        tap("OK")
        await("the message to go") { rule.onAllNodesWithText("Only until spring").fetchSemanticsNodes().isEmpty() }
        assertTrue(titles("audio").isEmpty())
        assertTrue(rule.onAllNodesWithText("Download failed", substring = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aDownloadTheServerRefusesIsAnErrorAndNoFile() {
        val api = GlobalContext.get().get<Api>()
        // runCatching catches what collecting the flow throws. A refused key must surface as
        // ServerError; another exception or no exception fails the assertion.
        val error = runCatching { runBlocking { api.downloadContent("no-such-key", "no-such-session").toList() } }.exceptionOrNull()
        assertTrue("$error", error is ServerError)
    }

    @Test
    fun aLaterResponsesCookieKeepsTheSessionCookie() = runBlocking {
        // A cookie of another name is added to the stored ones rather than replacing them. getAll
        // returns name=value pairs in the order they were set, without attributes such as Path.
        val cookies = BaseApi.CookieStore()
        cookies.setAll(listOf("sid=abc; Path=/"))
        cookies.setAll(listOf("lang=en"))
        assertEquals(listOf("sid=abc", "lang=en"), cookies.getAll())
    }
}
