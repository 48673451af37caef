/*
 * Groups the optional music, movie and combination parsed for one serial code, plus image data.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.entity

import jp.co.ixmevo.watermelon.sonocalib.data.api.Api

data class MediaInfo(
    val serialCode: String,
    val music: Album? = null,
    val movie: Movie? = null,
    val combination: Combination? = null,
    val imageData: String? = null
) {

    constructor(from: Api.MediaInfoResponse, serialCode: String): this(
        serialCode,
        from.music?.let {
            Album(it)
        },
        from.movie?.let {
            Movie(it)
        },
        from.combination?.let {
            Combination(it)
        },
        // 動画があればそのサムネイル、無ければ組み合わせのサムネイル
        from.music?.artwork ?: from.movie.let { movie ->
            if (movie != null) movie.thumbnail else from.combination?.thumbnail
        }
    )

}
