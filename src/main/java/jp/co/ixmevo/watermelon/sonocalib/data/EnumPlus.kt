/*
 * Lets enums expose ordinal and name and look up constants by either.
 */
package jp.co.ixmevo.watermelon.sonocalib.data

interface EnumPlus {
    val ordinal: Int
    val name: String

    fun <T> of(ordinal: Int): T?
    fun <T> of(name: String): T?
}
