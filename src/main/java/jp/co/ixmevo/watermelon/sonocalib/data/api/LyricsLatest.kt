/*
 * Posts to the get_lyrics path through postLyrics inside a flow run on api.coroutineContext, and
 * re-emits whatever that flow produces into the caller's Any? collector.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import io.ktor.http.content.OutgoingContent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal suspend fun FlowCollector<Any?>.lyricsLatest(api: BaseApi,
                                                      body: OutgoingContent)
{
    flow { postLyrics(api, "get_lyrics", body) }
        .flowOn(api.coroutineContext)
        .let { emitAll(it) }
}
