/*
 * Music and movie modes, with EnumPlus lookups by ordinal or by name.
 */
package jp.co.ixmevo.watermelon.sonocalib.data

enum class MediaMode: EnumPlus {
    MUSIC,
    MOVIE;

    override fun <T> of(ordinal: Int): T? {
        return enumValues<MediaMode>().firstOrNull{ it.ordinal == ordinal } as T?
    }
    override fun <T> of(name: String): T? {
        return valueOf(name) as T?
    }
}
