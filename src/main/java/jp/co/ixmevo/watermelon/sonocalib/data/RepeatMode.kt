/*
 * Repeat modes stored by name; of(name) throws on unknown names, and of(ordinal) gives null
 * outside 0 to 2.
 */
package jp.co.ixmevo.watermelon.sonocalib.data

enum class RepeatMode : EnumPlus {
    NONE,
    ONE,
    ALL;

    @Suppress("UNCHECKED_CAST")
    override fun <T> of(name: String): T = valueOf(name) as T

    @Suppress("UNCHECKED_CAST")
    override fun <T> of(ordinal: Int): T = values().find { it.ordinal == ordinal } as T
}
