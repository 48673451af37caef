package jp.co.ixmevo.watermelon.common

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaSource
import jp.co.ixmevo.watermelon.sonocalib.data.SkinTheme

class Analytics {

    /**
     * Sealed, so a when over Event with no else branch must list every subclass; adding an event
     * breaks such code until it is handled.
     */
    sealed class Event {
        /** アクティベーション */
        data class Activate(
            val serialCode: String,
            val barcode: Boolean,
            val success: Boolean,
            val error: Throwable? = null
        ) : Event()

        data class Download(
            val serialCode: String,
            val success: Boolean,
            val error: Throwable? = null
        ) : Event()

        data class Playlist(
            val action: PlaylistAction
        ) : Event()

        data class Lyrics(
            val source: LyricsSource
        ) : Event()

        /** 音声再生 */
        data class PlayMusic(
            val source: MediaSource,
            val tab: Tab
        ) : Event()

        /** 動画再生 */
        data class PlayMovie(
            val source: MediaSource
        ) : Event()

        /** テーマ変更 */
        data class ChangeTheme(
            val theme: SkinTheme
        ) : Event()

        /** バックアップ */
        data class Backup(
            val serialCode: String,
            val success: Boolean,
            val error: Throwable? = null
        ) : Event()

        /** リストア */
        data class Restore(
            val serialCode: String,
            val success: Boolean,
            val error: Throwable? = null
        ) : Event()
    }

    /**
     * Only PlayMusic carries a tab.
     */
    enum class Tab {
        ALBUM,
        ARTIST,
        SONG,
        PLAYLIST,
        MOVIE,
    }

    enum class PlaylistAction {
        CREATE,
        EDIT,
        DELETE
    }

    enum class LyricsSource {
        WELMEREX,
        SONOCA
    }

    companion object {
        /**
         * Resolved on first log rather than at class load, so Firebase must be initialized before
         * any event is logged; lazy's default mode synchronizes that first access across threads.
         */
        private val firebaseAnalytics: FirebaseAnalytics by lazy {
            Firebase.analytics
        }

        fun log(event: Event) {
            firebaseAnalytics.logEvent(event.name, event.params)
        }
    }
}
