/*
 * Sorts MediaInfo items by their music title, or by their movie title when music is null;
 * compareValues places items with no title first.
 */
package jp.co.ixmevo.watermelon.sonocalib.util

import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo

fun List<MediaInfo>.sortedByTitle() = this.sortedWith(
    Comparator { it, _it ->
        compareValues(
            if (it.music != null) it.music?.title else if (it.movie != null) it.movie?.title else null,
            if (_it.music != null) _it.music?.title else if (_it.movie != null) _it.movie?.title else null
        )
    })
