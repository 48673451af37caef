/*
 * Posts to the log_lyrics path through logLyricsPost, runs that request flow on
 * api.coroutineContext, and forwards its Unit emission to the caller's collector.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import io.ktor.http.content.OutgoingContent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal suspend fun FlowCollector<Unit>.logLyricsLatest(api: BaseApi,
                                                         body: OutgoingContent)
{
    flow { logLyricsPost(api, "log_lyrics", body) }
        .flowOn(api.coroutineContext)
        .let { emitAll(it) }
}
