/*
 * Two artist lists match only when their ids agree position by position, so order and length
 * matter.
 */
package jp.co.ixmevo.watermelon.ui.util

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist

fun List<Artist>.elementsEqual(other: List<Artist>): Boolean {
    return map { it.id } == other.map { it.id }
}
