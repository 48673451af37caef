/*
 * Wraps the API's flows so that each media info is paired with its serial code. For available
 * contents, every new list of serial codes cancels work on the previous list and starts a
 * concurrent lookup per code, and the results are emitted sorted by title.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.util.sortedByTitle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.transformLatest

class ActivationRepositoryImpl(private val api: Api) : ActivationRepository {
    override fun availableContents(secretKey: String): Flow<List<MediaInfo>> =
        api.availableContents(secretKey)
            .transformLatest { serialCodes -> emitAll(availableContents(secretKey, serialCodes)) }
            .map { it.sortedByTitle() }

    override fun content(secretKey: String, serialCode: String): Flow<MediaInfo> =
        api.mediaInfo(secretKey, serialCode)
            .map { MediaInfo(it, serialCode) }

    /**
     * Media info is fetched first, so a failed lookup ends the flow before activateSerialCode is
     * called.
     */
    override fun activate(secretKey: String, serialCode: String): Flow<MediaInfo> =
        api.mediaInfo(secretKey, serialCode)
            .map { MediaInfo(it, serialCode) }
            .transformLatest { mediaInfo ->
                emitAll(
                    api.activateSerialCode(secretKey, serialCode)
                        .map { mediaInfo }
                )
            }

    /**
     * Lookups finish in any order, and scan grows the list one element at a time. With three
     * codes, scan gives sizes 0, 1, 2 and 3, and only the size-3 list and any later lists pass. An
     * empty code list passes its initial empty list at once.
     */
    private fun availableContents(secretKey: String, serialCodes: List<String>): Flow<List<MediaInfo>> =
        serialCodes.asFlow()
            .flatMapMerge { serialCode ->
                api.mediaInfo(secretKey, serialCode)
                    .map { MediaInfo(it, serialCode) }
            }
            .scan(emptyList<MediaInfo>()) { list, element ->
                list + element
            }
            // Skip partial lists until every serial code has been resolved.
            .dropWhile { it.size < serialCodes.size }
}
