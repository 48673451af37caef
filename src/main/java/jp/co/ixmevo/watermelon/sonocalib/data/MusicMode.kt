/*
 * Music browsing modes; of(ordinal) gives null when out of range, while an unknown name makes
 * valueOf throw.
 */
package jp.co.ixmevo.watermelon.sonocalib.data

enum class MusicMode: EnumPlus {
    ALBUM,
    ARTIST,
    SONG,
    PLAYLIST;

    override fun <T> of(ordinal: Int): T? {
        return enumValues<MusicMode>().firstOrNull{ it.ordinal == ordinal } as T?
    }

    override fun <T> of(name: String): T? {
        return valueOf(name) as T?
    }
}
