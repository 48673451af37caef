package jp.co.ixmevo.watermelon.common

import android.os.Bundle
import com.google.firebase.analytics.ktx.ParametersBuilder

class Analytics {
    sealed class Event {
        data class Activate(val serialCode: String, val success: Boolean, val barcode: Boolean, val error: Throwable? = null) : Event()
        data class Download(val serialCode: String, val success: Boolean, val error: Throwable? = null) : Event()
        data class Playlist(val action: PlaylistAction) : Event()
        data class Lyrics(val source: LyricsSource) : Event()
        data class PlayMusic(val source: SongSource, val tab: Tab) : Event()
        data class PlayMovie(val source: MovieSource) : Event()
        data class ChangeTheme(val theme: Theme) : Event()
        data class Backup(val serialCode: String, val success: Boolean, val error: Throwable? = null) : Event()
        data class Restore(val serialCode: String, val success: Boolean, val error: Throwable? = null) : Event()
    }

    enum class PlaylistAction {
        CREATE, EDIT, DELETE
    }

    enum class SongSource {
        TAB, HOME
    }

    enum class MovieSource {
        TAB, HOME, SEARCH, PLAYLIST, INTRO
    }

    enum class LyricsSource {
        CHANGER, MENU
    }

    enum class Tab {
        HOME, MUSIC, MOVIES, KARAOKE
    }

    enum class Theme {
        DARK, PINK
    }
}

/**
 * This `when` has no `else` because Event is sealed, so adding an Event subclass fails to compile
 * until it gets a name here.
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
 * Unlike `name`, this `when` has an `else`, so a new Event subclass silently gets an empty bundle
 * unless given a branch.
 */
val Analytics.Event.params: Bundle get() = when (this) {
    is Analytics.Event.Activate -> ParametersBuilder().apply {
        param("Serialcode", serialCode)
        param("input", if(barcode) "BARCODE" else "KEYBOARD")
        param("Success", if(success) "SUCCESS" else "FAIL")
        error?.let {
            // Reason holds only the exception's simple class name, e.g. "IOException", never its
            // message.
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
        // CHANGER stays "CHANGER".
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
        // Inside `apply` the builder is the receiver, so `this@params` names the event's `theme`
        // explicitly.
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
