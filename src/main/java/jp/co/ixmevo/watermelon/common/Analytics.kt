/*
 * Sends app usage events to Firebase Analytics. Callers build one of the Event subtypes and pass
 * it to Analytics.log. log reads the Firebase event name from the name extension property and the
 * parameter Bundle from the params extension property, then hands both to the shared
 * FirebaseAnalytics instance. That instance is created lazily on the first log call.
 */
package jp.co.ixmevo.watermelon.common

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaSource
import jp.co.ixmevo.watermelon.sonocalib.data.SkinTheme

class Analytics {

    /**
     * Each subtype carries only the fields its event reports; Activate, Download, Backup and
     * Restore also carry an optional error for the failure reason.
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
         * The lazy delegate defers Firebase.analytics until the first event is logged, then reuses
         * the same instance for every later call.
         */
        private val firebaseAnalytics: FirebaseAnalytics by lazy {
            Firebase.analytics
        }

        /**
         * The name and params are resolved on each call, so adding an Event subtype needs a branch
         * in name, while params falls back to no parameters.
         */
        fun log(event: Event) {
            firebaseAnalytics.logEvent(event.name, event.params)
        }
    }
}

/**
 * Most subtypes map to one fixed name; Playlist splits by its action, e.g. Playlist(EDIT) is
 * logged as "EditPlaylist".
 */
val Analytics.Event.name: String get() = when (this) {
    is Analytics.Event.Activate -> "Activate"
    is Analytics.Event.Download -> "Download"
    is Analytics.Event.Playlist -> when (action) {
        Analytics.PlaylistAction.CREATE -> "CreatePlaylist"
        Analytics.PlaylistAction.EDIT -> "EditPlaylist"
        Analytics.PlaylistAction.DELETE -> "DeletePlaylist"
    }
    is Analytics.Event.Lyrics -> "Lyrics"
    is Analytics.Event.PlayMusic -> "PlayMusic"
    is Analytics.Event.PlayMovie -> "PlayMovie"
    is Analytics.Event.ChangeTheme -> "SkinThemeChange"
    is Analytics.Event.Backup -> "Backup"
    is Analytics.Event.Restore -> "Restore"
}

/**
 * Each branch builds a ParametersBuilder and the whole when expression ends in .bundle, so every
 * event yields a Bundle even when it has no parameters.
 */
val Analytics.Event.params: Bundle get() = when (this) {
    is Analytics.Event.Activate -> ParametersBuilder().apply {
        param("Serialcode", serialCode)
        // The Boolean flags become readable strings, e.g. barcode = false is sent as "KEYBOARD"
        // and success = true as "SUCCESS".
        param("input", if(barcode) "BARCODE" else "KEYBOARD")
        param("Success", if(success) "SUCCESS" else "FAIL")
        error?.let {
            // Only the error's class simple name is sent, not its message; e.g. an IOException
            // gives Reason "IOException", and a null error omits the Reason key.
            param("Reason", it::class.simpleName!!)
        }
    }
    is Analytics.Event.Download -> ParametersBuilder().apply {
        param("Serialcode", serialCode)
        param("Success", if(success) "SUCCESS" else "FAIL")
        error?.let {
            param("Reason", it::class.simpleName!!)
        }
    }
    is Analytics.Event.Lyrics -> ParametersBuilder().apply {
        // These enum constants are already uppercase, so `uppercase()` leaves them unchanged, e.g.
        // WELMEREX stays "WELMEREX".
        param("source", source.name.uppercase())
    }
    is Analytics.Event.PlayMusic -> ParametersBuilder().apply {
        param("source", source.name.uppercase())
        param("tab", tab.name.uppercase())
    }
    is Analytics.Event.PlayMovie -> ParametersBuilder().apply {
        param("source", source.name.uppercase())
    }
    is Analytics.Event.ChangeTheme -> ParametersBuilder().apply {
        // The label names the event receiver explicitly, since inside apply the bare this is the
        // builder.
        param("theme", this@params.theme.name.uppercase())
    }
    is Analytics.Event.Backup -> ParametersBuilder().apply {
        param("Serialcode", serialCode)
        param("Success", if(success) "SUCCESS" else "FAIL")
        error?.let {
            param("Reason", it::class.simpleName!!)
        }
    }
    is Analytics.Event.Restore -> ParametersBuilder().apply {
        param("Serialcode", serialCode)
        param("Success", if(success) "SUCCESS" else "FAIL")
        error?.let {
            param("Reason", it::class.simpleName!!)
        }
    }
    else -> ParametersBuilder()
}.bundle
