/*
 * Holds a playlist's id, name, ordered items and edit permission.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.entity

data class Playlist(
    val id: String,
    val name: String,
    val items: List<PlaylistItem>,
    val canEdit: Boolean
)
