/*
 * Stand-in for the lyrics SDK's server, which can't be had: it answers /api/GetValvoTiaData.php as
 * the SDK's SongListParser and SyncDataParser read it, from the lyrics files in the folder a run
 * gives it ("<title>.lrc", lines "[mm:ss.xx]text"). A request without a client id is refused with
 * 00000003, the status the SDK's status list gives for a missing or bad licence.
 */
package lyricsserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64

class LyricsServer(private val lyricsDir: File) {
    private lateinit var server: HttpServer

    companion object {
        fun startForTheApp(lyricsDir: File): LyricsServer = LyricsServer(lyricsDir).start().also {
            System.setProperty("valvotia.server", "http://127.0.0.1:${it.server.address.port}")
        }

        /** An LRC text as LINE sync data. */
        fun syncData(lrc: String): ByteArray {
            val lines = lrc.lines().mapNotNull { Regex("""\[(\d+):(\d+)\.(\d+)](.*)""").matchEntire(it.trim())?.destructured }
            return syncData(
                lines.map { (minutes, seconds, hundredths) -> (minutes.toInt() * 60 + seconds.toInt()) * 100 + hundredths.toInt() },
                lines.map { it.component4() },
            )
        }

        /**
         * LINE sync data as the SDK's SyncDataParser reads it: the header, the start times in 10 ms
         * units, 64-byte UTF-16 lines; a [key] other than 0 masks the times and characters with it.
         */
        fun syncData(times: List<Int>, lines: List<String>, key: Int = 0): ByteArray {
            val lineSize = 64
            val buffer = ByteBuffer.allocate(204 + 2 * lines.size + lineSize * lines.size).order(ByteOrder.LITTLE_ENDIAN)
            buffer.put("MHDROBJT".toByteArray()).putInt(44).put("2.00".toByteArray())
            buffer.put(24, (if (key != 0) 1 else 0).toByte()).putShort(26, key.toShort())
            buffer.position(44)
            buffer.put("MLRCOBJT".toByteArray()).putInt(0).putInt(lines.size)
            buffer.putShort(66, lineSize.toShort())
            times.forEachIndexed { i, time -> buffer.putShort(204 + 2 * i, (time xor key).toShort()) }
            lines.forEachIndexed { i, line ->
                buffer.position(204 + 2 * lines.size + lineSize * i)
                line.take(lineSize / 2 - 1).forEach { buffer.putShort((it.code xor key).toShort()) }
            }
            return buffer.array()
        }
    }

    fun start(): LyricsServer {
        lyricsDir.mkdirs()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/GetValvoTiaData.php") { exchange -> answer(exchange) }
        server.start()
        return this
    }

    private fun answer(exchange: HttpExchange) {
        val form = (exchange.requestURI.rawQuery.orEmpty() + "&" + exchange.requestBody.readBytes().decodeToString())
            .split("&").filter { "=" in it }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val title = form["key_title"].orEmpty()
        val file = File(lyricsDir, "$title.lrc")
        val xml = when {
            form["clientAppId"].isNullOrBlank() -> result("00000003", "")
            !file.exists() -> result("00000000", "<songs><matchedCount>0</matchedCount><returnedCount>0</returnedCount></songs>")
            else -> result("00000000", "<songs><matchedCount>1</matchedCount><returnedCount>1</returnedCount><song><order>1</order>" +
                "<title>$title</title><artist>${form["key_artist"].orEmpty()}</artist><lyricsType>2</lyricsType>" +
                "<lyricsData>${Base64.getEncoder().encodeToString(syncData(file.readText()))}</lyricsData></song></songs>")
        }
        val bytes = xml.toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/xml; charset=UTF-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun result(status: String, body: String) =
        """<?xml version="1.0" encoding="UTF-8"?><result><status>$status</status>$body</result>"""
}
