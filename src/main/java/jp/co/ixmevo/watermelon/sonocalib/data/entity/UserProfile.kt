/*
 * Holds a user's secret key, name and icon, each defaulting to an empty string.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.entity

data class UserProfile(
    val secretKey: String = "",
    val name: String = "",
    val icon: String = ""
)
