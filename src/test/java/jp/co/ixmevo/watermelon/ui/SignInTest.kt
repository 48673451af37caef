/*
 * Tests sign-in and sign-out through the browser deep link, the server's message and maintenance
 * flag on MainActivity, and the refusal of an unknown serial code. browse plays the browser's
 * part: it requests the page the app opened, reads the redirect's Location header instead of
 * following it, and launches AuthActivity with that link. Sign-in results are read from the
 * Preference held in Koin's global context.
 */
package jp.co.ixmevo.watermelon.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import contentserver.ContentServer
import java.net.HttpURLConnection
import java.net.URL
import jp.co.ixmevo.watermelon.sonocalib.data.Preference
import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import jp.co.ixmevo.watermelon.sonocalib.error.ServerError
import jp.co.ixmevo.watermelon.ui.screen.drawer.auth.AuthActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTestBase() {
    /**
     * The Preference is looked up from Koin on each access, so it always reflects the current
     * context.
     */
    private val preference get() = GlobalContext.get().get<Preference>()

    /** The browser's part: open the page, follow it back to the app. */
    private fun browse(page: Intent) {
        val connection = URL(page.dataString).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header is the deep link itself.
        connection.instanceFollowRedirects = false
        val deepLink = connection.getHeaderField("Location")
        launch<AuthActivity>(Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).setClass(app, AuthActivity::class.java))
    }

    private fun signIn() {
        server.addUser(ContentServer.User(login = "melon-user", mail = "melon@example.com"))
        startPlayer()
        openDrawer()
        rule.onNodeWithText("Sign in").performClick()
        browse(awaitStartedActivity())
        // The stored user name is expected to be the user's mail address, not the login.
        await("the signed-in user's name") { preference.userName == "melon@example.com" }
    }

    @Test
    fun signingInThroughTheDeepLinkShowsTheNameInTheDrawer() {
        signIn()
        // The secret key kept locally must be the one the server holds for its single user.
        assertEquals(server.state().users.single().secretKey, preference.secretKey)
        openDrawer()
        awaitText("melon@example.com")
    }

    @Test
    fun signingOutForgetsTheUser() {
        signIn()
        openDrawer()
        awaitText("Sign out")
        rule.onNodeWithText("Sign out").performClick()
        awaitText("Sign out of this account?")
        rule.onNodeWithText("OK").performClick()
        // Sign-out also passes through the browser, so the opened page is followed back to
        // AuthActivity the same way.
        browse(awaitStartedActivity())
        // Both the user name and the secret key must be empty after sign-out.
        await("the user forgotten") { preference.userName.isEmpty() && preference.secretKey.isEmpty() }
    }

    @Test
    fun theServersMessageShows() {
        // The message is served under message_en and must appear as soon as MainActivity starts.
        server.update { information["message_en"] = "Closed on Monday" }
        launch(jp.co.ixmevo.watermelon.ui.screen.MainActivity::class.java)
        awaitText("Closed on Monday")
    }

    @Test
    fun maintenanceShowsItsError() {
        server.update { maintenance = true }
        launch(jp.co.ixmevo.watermelon.ui.screen.MainActivity::class.java)
        awaitText("The server is under maintenance. Please try again later.")
    }

    @Test
    fun anUnknownSerialCodeIsRefused() {
        server.addUser(ContentServer.User(login = "melon-user", mail = "melon@example.com", secretKey = "key-1"))
        // The exception surfaces when first() collects the flow. runCatching keeps it, and the
        // cast and comparison then require a ServerError of type Invalid.
        val error = runCatching { runBlocking { GlobalContext.get().get<Api>().activateSerialCode("key-1", "NO-SUCH-CODE").first() } }
            .exceptionOrNull()
        assertEquals(ServerError.Type.Invalid, (error as ServerError).type)
    }
}
