/*
 * Gives an object's qualified class name cut to its last two parts, or null when the class has no
 * qualified name.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

val Any.simpleNameWithParent: String?
    get() = this::class.qualifiedName?.split('.')?.takeLast(2)?.joinToString(".")
