/*
 * Holds a video's id, title, duration and source.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.entity

import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaSource
import jp.co.ixmevo.watermelon.sonocalib.data.api.Api

data class Movie(
    val id: String = "",
    val title: String = "",
    val duration: Double = 0.0,
    val source: MediaSource = MediaSource.OTHERS
) {

    /**
     * Only id and title come from the response; duration is always 0.0 and source OTHERS.
     */
    constructor(from: Api.MovieResponse): this(
        from.id.toString(),
        from.title,
        0.0,
        MediaSource.OTHERS
    )
}
