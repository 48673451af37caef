/*
 * Declares a typed settings store: implementations supply the generic put, get and remove, and
 * each property maps one PreferenceKey to those calls with a fixed default that is returned when
 * nothing is stored. The implementation picks how to read a value from the runtime type of the
 * default, so each getter's default must have the same type as its setter's value. Only secretKey
 * passes encrypted = true, and it does so on both read and write, so the stored and read forms
 * match.
 */
package jp.co.ixmevo.watermelon.sonocalib.data

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

interface Preference {
    fun <T> put(key: PreferenceKey, value: T, encrypted: Boolean = false)
    fun <T> get(key: PreferenceKey, default: T, encrypted: Boolean = false): T
    fun remove(key: PreferenceKey)

    var uuid: String
        get() = get(PreferenceKey.UUID, "")
        set(value) = put(PreferenceKey.UUID, value)

    /**
     * Written as hex of the encrypted UTF-8 bytes and decrypted on read; an empty stored value is
     * returned without decryption.
     */
    var secretKey: String
        get() = get(PreferenceKey.SecretKey, "", encrypted = true)
        set(value) = put(PreferenceKey.SecretKey, value, encrypted = true)

    var userName: String
        get() = get(PreferenceKey.UserName, "")
        set(value) = put(PreferenceKey.UserName, value)

    var userIcon: String
        get() = get(PreferenceKey.UserIcon, "")
        set(value) = put(PreferenceKey.UserIcon, value)

    /**
     * Reads zero until a version has been saved.
     */
    var lastLaunchVersion: Int
        get() = get(PreferenceKey.LastLaunchVersion, 0)
        set(value) = put(PreferenceKey.LastLaunchVersion, value)

    /**
     * Falls back to the Unix epoch as a UTC local time when nothing usable is stored.
     */
    var lastBackupRemindDate: LocalDateTime
        get() = get(
            PreferenceKey.LastBackupRemindDate,
            Instant.fromEpochMilliseconds(0).toLocalDateTime(TimeZone.UTC)
        )
        set(value) = put(PreferenceKey.LastBackupRemindDate, value)

    /**
     * Enum settings are stored by constant name, so renaming a constant makes its saved value
     * unreadable.
     */
    var musicMode: MusicMode
        get() = get(PreferenceKey.MusicMode, MusicMode.ALBUM)
        set(value) = put(PreferenceKey.MusicMode, value)

    var mediaMode: MediaMode
        get() = get(PreferenceKey.MediaMode, MediaMode.MUSIC)
        set(value) = put(PreferenceKey.MediaMode, value)

    var repeatMode: RepeatMode
        get() = get(PreferenceKey.RepeatMode, RepeatMode.NONE)
        set(value) = put(PreferenceKey.RepeatMode, value)

    var shuffleMode: ShuffleMode
        get() = get(PreferenceKey.ShuffleMode, ShuffleMode.OFF)
        set(value) = put(PreferenceKey.ShuffleMode, value)

    var skinTheme: SkinTheme
        get() = get(PreferenceKey.SkinTheme, SkinTheme.MIKU)
        set(value) = put(PreferenceKey.SkinTheme, value)

    var autoBackup: Boolean
        get() = get(PreferenceKey.AutoBackup, false)
        set(value) = put(PreferenceKey.AutoBackup, value)

    var warnLargeFile: Boolean
        get() = get(PreferenceKey.WarnLargeFile, false)
        set(value) = put(PreferenceKey.WarnLargeFile, value)

    /** Downloads of this many bytes or more are large (100 MiB). */
    val warnLargeFileThreshold: Int get() = 104857600

    var showLyricsGuide: Boolean
        get() = get(PreferenceKey.ShowLyricsGuide, true)
        set(value) = put(PreferenceKey.ShowLyricsGuide, value)
}
