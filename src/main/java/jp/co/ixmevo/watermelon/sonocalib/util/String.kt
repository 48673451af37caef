/*
 * Builds a sort key from a string by uppercasing it, converting it to half-width katakana, and
 * stripping leading English articles, certain kana prefixes, symbols and spaces. The key is then
 * prefixed with 1_, 2_ or 3_ so that Latin letters sort before half-width kana, and kana before
 * everything else.
 */
package jp.co.ixmevo.watermelon.sonocalib.util

import java.util.Locale

private const val HalfWidthKanaPattern = "[\\uFF61-\\uFF9F]"
private const val SymbolsPattern = "[\\x21-\\x2F\\x3A-\\x40\\x5B-\\x60\\x7B-\\x7E\\xA5]"

/**
 * Memoizes each input's key for later calls and never evicts entries.
 */
private val specialSortCache = mutableMapOf<String, String>()
fun String.toSpecialSort(): String {
    specialSortCache[this]?.let { return it }
    val upperString = this.uppercase(Locale.ROOT)
    val normalizedString = upperString.toKatakana().toHalfWidth().replace("^(THE|A|AN) ".toRegex(), "")
    val ignoreString =
        normalizedString.replace("^(\uff7b\uff9e|\uff7c\uff9e)(\uff65| )".toRegex(), "").replace(SymbolsPattern.toRegex(), "")
        .replace(" ", "")
    // If stripping leaves nothing, as with a title made only of symbols, the original string
    // becomes the sort word.
    val sortWord = if (ignoreString.isEmpty()) this else ignoreString
    val first = sortWord.take(1)
    val result = when {
        first.matches("[A-Z]".toRegex()) -> "1_$sortWord" // alphabet
        first.matches(HalfWidthKanaPattern.toRegex()) -> "2_$sortWord" // kana
        else -> "3_$sortWord" // others
    }
    specialSortCache[this] = result
    return result
}
