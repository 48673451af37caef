/*
 * Opens a prefilled post for the message, using the Twitter app's own URI scheme when its package
 * can be looked up and the public web intent URL otherwise, through an ACTION_VIEW intent.
 */
package jp.co.ixmevo.watermelon.common

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

/** Posts a message to Twitter. Uses the Twitter app if installed, else a web intent as fallback. */
@Suppress("DEPRECATION")
fun postTweet(context: Context, message: String) {
    // getPackageInfo throws when the package is not installed; runCatching maps that to false, and
    // a null packageManager also gives false.
    val twitterInstalled = context.packageManager?.let { packageManager ->
        runCatching {
            if (Build.VERSION.SDK_INT >= 33) {
                packageManager.getPackageInfo(
                    "com.twitter.android",
                    PackageManager.PackageInfoFlags.of(1)
                )
            } else {
                packageManager.getPackageInfo("com.twitter.android", 1)
            }
            true
        }.getOrDefault(false)
    } ?: false
    val uri = if (twitterInstalled) {
        "twitter://post?message=" + Uri.encode(message)
    } else {
        "https://twitter.com/intent/tweet?text=" + Uri.encode(message)
    }
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
}
