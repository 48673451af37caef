/*
 * Runs the content management backup and restore flows against a Drive server started for the app
 * and the content server from AppTestBase. Before each test the user is signed in, the album's
 * serial code is already activated for them, and the album is downloaded through DownloadActivity,
 * which leaves one zip in the backup directory. open() then reaches Backup or Restore past the
 * Google sign-in. The tests check what lands on Drive, that the local copy goes, that a restore
 * re-registers songs or is refused for a content still registered, and the error dialogs when
 * Drive fails.
 */
package jp.co.ixmevo.watermelon.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import contentserver.ContentServer
import drive.DriveServer
import googlesignin.GoogleSignInStandIn
import java.io.File
import java.nio.file.Files
import jp.co.ixmevo.watermelon.sonocalib.common.filesystem.FileSystem
import jp.co.ixmevo.watermelon.ui.screen.MainActivity
import jp.co.ixmevo.watermelon.ui.screen.drawer.contents.ContentManagementActivity
import jp.co.ixmevo.watermelon.ui.screen.drawer.download.DownloadActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** Manage contents: back up to and restore from Google Drive, on the Drive stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackupRestoreTest : AppTestBase() {
    companion object {
        /**
         * Started once for the class, like AppTestBase.server. It is reset before each test, so
         * files and the failing flag do not carry over.
         */
        val drive: DriveServer = DriveServer.startForTheApp(Files.createTempDirectory("drive").toFile())
    }

    /**
     * A getter, so each read asks the current Koin context rather than holding a FileSystem from
     * an earlier test's graph.
     */
    private val backupDir get() = File(GlobalContext.get().get<FileSystem>().backupDir)

    /** A downloaded album, kept for backup. */
    @Before
    fun signInAndDownload() {
        drive.reset()
        signInWithContents()
        // Already activated by this user, so the album is listed as purchased in DownloadActivity
        // and no serial code has to be typed.
        server.addSerialCode("ALBUM-1", ContentServer.SerialCode("album-1", activatedBy = user.login))
        launch(MainActivity::class.java)
        awaitText("Albums")
        launch<DownloadActivity>(Intent(app, DownloadActivity::class.java))
        tap("Melon Album")
        tap("Download")
        awaitText("Download completed.")
        tap("OK")
    }

    /** Manage contents' Backup or Restore, past the Google sign-in. */
    private fun open(screen: String) = launch<ContentManagementActivity>(Intent(app, ContentManagementActivity::class.java)).also { scenario ->
        tap(screen)
        // await repeats the sign-in call on the activity, idling the looper between tries, until
        // it reports true.
        await("the Google sign-in") { var done = false; scenario.onActivity { done = GoogleSignInStandIn.signIn(it) }; done }
    }

    private fun backUpMelonAlbum() {
        tap("Melon Album")
        awaitText("Back up this content?")
        tap("OK")
    }

    /** Backs the album up, leaving the completion message open; returns the uploaded zip. */
    private fun backUp(): ByteArray {
        // Read before the backup, because a successful backup removes the local zip. single()
        // fails if the download left none or several files.
        val zip = backupDir.listFiles()!!.single().readBytes()
        open("Backup")
        backUpMelonAlbum()
        awaitText("Backup completed.")
        return zip
    }

    private fun backUpAndClose() {
        backUp()
        tap("OK")
        awaitText("There is nothing to back up.")
        tap("OK")
        // Closes the Backup screen so the next open() starts a fresh ContentManagementActivity.
        // The empty-list dialog before it shows the album has left the backup list.
        scenarios.last().close()
    }

    @Test
    fun aBackupUploadsTheContentAndRemovesTheLocalCopy() {
        val zip = backUp()
        // On Drive, in the SONOCA folder, named the upper-case hex of the serial code.
        val folder = drive.files().single { it["name"].toString() == "\"SONOCA\"" }
        // Drive entries are JSON elements, so string values are compared with their quotes.
        val file = drive.files().single { it["name"].toString() == "\"414C42554D2D31\"" }
        // parents is a JSON array holding the folder's id, so its text is that id in brackets.
        assertEquals("[${folder["id"]}]", file["parents"].toString())
        // The Drive copy must equal the local zip byte for byte.
        assertArrayEquals(zip, drive.content(file["id"].toString().trim('"')))
        assertTrue(backupDir.listFiles()!!.isEmpty())
    }

    @Test
    fun theBackupListIsEmptyAfterTheBackup() {
        backUp()
        tap("OK")
        awaitText("There is nothing to back up.")
    }

    @Test
    fun aRestoreRegistersTheSongsAgain() {
        backUpAndClose()
        // Removes the songs from the media store so the restore has something to register again.
        // Without this step the restore is refused, as the next test shows.
        app.contentResolver.delete(Uri.parse("content://media/external/audio/media"), null, null)
        open("Restore")
        tap("Melon Album")
        awaitText("Restore this content?")
        tap("OK")
        awaitText("Restore completed.")
        assertEquals(setOf("Green", "Rind"), titles("audio").toSet())
    }

    @Test
    fun restoringAContentThatIsStillRegisteredIsRefused() {
        backUpAndClose()
        open("Restore")
        tap("Melon Album")
        awaitText("Restore this content?")
        tap("OK")
        awaitText("This content has already been downloaded.")
    }

    @Test
    fun aDriveFailureShowsTheBackupAndRestoreErrors() {
        // With failing set, Drive requests fail. The backup shows its error, and the Restore
        // screen shows its error without any album being tapped, in a message that only contains
        // "Restore failed".
        drive.failing = true
        open("Backup")
        backUpMelonAlbum()
        awaitText("Backup failed.")
        tap("OK")
        scenarios.last().close()
        open("Restore")
        await("the restore error") { rule.onAllNodesWithText("Restore failed", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }
}
