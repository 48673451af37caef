/*
 * Carries one message string, empty when not given.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.entity

data class Hello(
    val message: String = ""
)
