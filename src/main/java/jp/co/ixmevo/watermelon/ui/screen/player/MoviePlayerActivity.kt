/*
 * Hosts the movie player: the activity reads a movie id from its launching intent and shows
 * MoviePlayerScreen for it inside the app theme.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme

class MoviePlayerActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_ID_KEY = "EXTRA_ID_KEY"
    }

    /**
     * The id is read on each access and throws if EXTRA_ID_KEY is absent.
     */
    val movieId: String get() = intent.getStringExtra(EXTRA_ID_KEY)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SONOCAPlayerTheme {
                MoviePlayerScreen(movieId)
            }
        }
    }
}
