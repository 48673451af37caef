/*
 * Stand-in for Google Play services' sign-in, which is not part of the host: it answers the app's
 * sign-in screen as a user who signs in would, with an account for the Drive scope, and hands the
 * Drive client a token for it. robolectric.properties installs the token shadow.
 */
package googlesignin

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

object GoogleSignInStandIn {
    /** Answers the sign-in screen that [activity] opened for its result: the user signs in. */
    fun signIn(activity: Activity): Boolean {
        val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .firstOrNull { it.intent.component?.className?.endsWith("SignInHubActivity") == true } ?: return false
        val account = GoogleSignIn.getAccountForScopes(activity, Scope("https://www.googleapis.com/auth/drive"))
        val result = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
        return true
    }
}

@Implements(className = "com.google.android.gms.auth.GoogleAuthUtil", isInAndroidSdk = false)
class GoogleAuthUtilStandIn {
    companion object {
        /** The token of a signed-in account; the Drive stand-in takes any. */
        @JvmStatic
        @Implementation
        fun getToken(context: Context, accountName: String, scope: String): String = "token-for-$accountName"
    }
}
