/*
 * Maps each setting to the string it is stored under; only these strings are persisted, so
 * changing one loses saved data, while renaming a constant does not.
 */
package jp.co.ixmevo.watermelon.sonocalib.data

enum class PreferenceKey(val key: String) {
    // User defines
    UUID("UUID"),
    SecretKey("SECRET_KEY"),
    UserName("PREF_KEY_USER_NAME"),
    UserIcon("PREF_KEY_USER_ICON"),
    LastLaunchVersion("PREF_KEY_LAUNCH_VER"),
    LastBackupRemindDate("BACKUP_REMIND_DATE"),

    // App settings
    MediaMode("MEDIA_MODE"),
    MusicMode("MUSIC_PLAYER_MODE"),
    RepeatMode("REPEAT_MODE"),
    ShuffleMode("SHUFFLE_SONG_MODE"),

    // Configs
    AutoBackup("PREF_KEY_ALWAYS_BACKUP"),
    WarnLargeFile("PREF_KEY_SHOW_LARGE_FILE_WARNING"),
    ShowLyricsGuide("PREF_KEY_SHOW_LYRICS_INFO"),
    SkinTheme("SKIN_THEME"),
}
