/*
 * Exposes Java's Normalizer and ICU transliterators as String extensions for NFD decomposition,
 * hiragana-katakana conversion in both directions, and full-width to half-width conversion. Each
 * transliterator is created once when the file is loaded and is reused on every call.
 */
@file:JvmName("StringKtJvm")

package jp.co.ixmevo.watermelon.sonocalib.util

import com.ibm.icu.text.Transliterator
import java.text.Normalizer

val String.nfd: String
    get() = Normalizer.normalize(this, Normalizer.Form.NFD)

private val ToKatakanaTransliterator = Transliterator.getInstance("Hiragana-Katakana")
fun String.toKatakana(): String = ToKatakanaTransliterator.transliterate(this)

private val ToHiraganaTransliterator = Transliterator.getInstance("Katakana-Hiragana")
fun String.toHiragana(): String = ToHiraganaTransliterator.transliterate(this)

private val ToHalfWidthTransliterator = Transliterator.getInstance("Fullwidth-Halfwidth")
fun String.toHalfWidth(): String = ToHalfWidthTransliterator.transliterate(this)
