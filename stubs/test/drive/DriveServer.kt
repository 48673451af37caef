/*
 * Stand-in for Google Drive, which can't be had here: the files list, get (metadata and media, in
 * ranges), create (a folder, or a file by resumable upload) and update (metadata) calls of the Drive
 * v3 API, on a loopback port, holding the files in the folder it is given. startForTheApp points
 * the app's Drive client at it through -Dwatermelon.drive.url.
 */
package drive

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.zip.GZIPInputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class DriveServer(private val dataDir: File) {
    private lateinit var server: HttpServer
    private val index = File(dataDir, "files.json")
    private val uploads = mutableMapOf<String, JsonObject>() // upload id -> metadata of the file to be
    /** When set, every call answers 500, as a Drive that fails. */
    @Volatile var failing = false

    companion object {
        fun startForTheApp(dataDir: File): DriveServer = DriveServer(dataDir).start().also {
            System.setProperty("watermelon.drive.url", "http://127.0.0.1:${it.server.address.port}/")
        }
    }

    fun start(): DriveServer {
        dataDir.mkdirs()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            runCatching { if (failing) respond(exchange, 500, "{}") else handle(exchange) }
                .onFailure { it.printStackTrace(); respond(exchange, 500, "{}") }
        }
        server.start()
        return this
    }

    /** Empty, as a new Drive. */
    @Synchronized
    fun reset() {
        dataDir.listFiles()?.forEach { it.deleteRecursively() }
        failing = false
    }

    /** Every file's metadata, trashed ones included. */
    @Synchronized
    fun files(): List<JsonObject> = if (index.exists()) Json.parseToJsonElement(index.readText()).jsonArray.map { it.jsonObject } else emptyList()

    fun content(id: String): ByteArray = File(dataDir, id).readBytes()

    @Synchronized
    private fun save(files: List<JsonObject>) = index.writeText(JsonArray(files).toString())

    @Synchronized
    private fun put(file: JsonObject): JsonObject = file.also { save(files().filter { it["id"] != file["id"] } + file) }

    /**
     * No Authorization header is read here, so a request with any token or none is answered,
     * whereas Drive refuses a request without a valid token with 401.
     */
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val method = exchange.requestHeaders.getFirst("X-HTTP-Method-Override") ?: exchange.requestMethod
        val id = path.substringAfter("/files", "").removePrefix("/").takeIf { it.isNotEmpty() }
        when {
            path.startsWith("/upload/drive/v3/files") && query.containsKey("upload_id") -> upload(exchange, query.getValue("upload_id"))
            path.startsWith("/upload/drive/v3/files") -> {
                val uploadId = UUID.randomUUID().toString()
                synchronized(uploads) { uploads[uploadId] = metadata(exchange) }
                exchange.responseHeaders.add("Location", "http://127.0.0.1:${server.address.port}/upload/drive/v3/files?uploadType=resumable&upload_id=$uploadId")
                respond(exchange, 200, "{}")
            }
            // Every match comes back at once with all its stored fields: pageSize, pageToken and
            // fields are not read and no nextPageToken is given, unlike Drive, which pages the
            // list and by default gives only a few fields per file.
            path == "/drive/v3/files" && method == "GET" -> respond(exchange, 200, JsonObject(mapOf("files" to JsonArray(files().filter { matches(it, query["q"].orEmpty()) }))))
            path == "/drive/v3/files" -> respond(exchange, 200, put(newFile(metadata(exchange))))
            id == null -> respond(exchange, 404, "{}")
            method == "PATCH" -> {
                val file = files().firstOrNull { it.string("id") == id } ?: return respond(exchange, 404, "{}")
                respond(exchange, 200, put(JsonObject(file + metadata(exchange))))
            }
            query["alt"] == "media" -> media(exchange, id)
            else -> files().firstOrNull { it.string("id") == id }?.let { respond(exchange, 200, it) } ?: respond(exchange, 404, "{}")
        }
    }

    /** One chunk of a resumable upload, "Content-Range: bytes first-last/total"; the last one makes the file. */
    private fun upload(exchange: HttpExchange, uploadId: String) {
        val part = File(dataDir, "$uploadId.part")
        part.appendBytes(body(exchange))
        val total = exchange.requestHeaders.getFirst("Content-Range")?.substringAfter("/")?.toLongOrNull()
        if (total != null && part.length() < total) {
            exchange.responseHeaders.add("Range", "bytes=0-${part.length() - 1}")
            exchange.sendResponseHeaders(308, -1)
            exchange.close()
            return
        }
        val file = newFile(synchronized(uploads) { uploads.remove(uploadId)!! })
        part.renameTo(File(dataDir, file.string("id")!!))
        respond(exchange, 200, put(file))
    }

    /** The file's bytes, or the range the client asks for. */
    private fun media(exchange: HttpExchange, id: String) {
        val bytes = File(dataDir, id).takeIf { it.exists() }?.readBytes() ?: return respond(exchange, 404, "{}")
        val range = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.split("-")
        // A suffix range such as bytes=-500 gives bytes 0 to 500 here, not the last 500 bytes that
        // HTTP ranges mean.
        val first = range?.getOrNull(0)?.toIntOrNull() ?: 0
        val last = minOf(range?.getOrNull(1)?.toIntOrNull() ?: (bytes.size - 1), bytes.size - 1)
        val body = bytes.copyOfRange(first, last + 1)
        if (range != null) exchange.responseHeaders.add("Content-Range", "bytes $first-$last/${bytes.size}")
        exchange.sendResponseHeaders(if (range != null) 206 else 200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun newFile(metadata: JsonObject) = JsonObject(
        mapOf("id" to JsonPrimitive(UUID.randomUUID().toString()), "trashed" to JsonPrimitive(false)) + metadata,
    )

    private fun metadata(exchange: HttpExchange): JsonObject =
        body(exchange).decodeToString().takeIf { it.isNotBlank() }?.let { Json.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())

    /** The request's body; the client gzips what it sends unless told not to. */
    private fun body(exchange: HttpExchange): ByteArray =
        if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(exchange.requestBody).readBytes()
        else exchange.requestBody.readBytes()

    /** The query's conditions joined by "and": name =, mimeType =, trashed =, 'id' in parents. */
    private fun matches(file: JsonObject, q: String): Boolean = q.split(" and ").filter { it.isNotBlank() }.all { condition ->
        val value = Regex("'(.*)'").find(condition)?.groupValues?.get(1)
        // Any other condition, such as name contains or modifiedTime >, matches every file here,
        // whereas Drive filters by it.
        when {
            condition.trim().startsWith("name =") -> file.string("name") == value
            condition.trim().startsWith("mimeType =") -> file.string("mimeType") == value
            condition.trim().startsWith("trashed =") -> (file["trashed"]?.jsonPrimitive?.booleanOrNull ?: false) == condition.trim().endsWith("true")
            condition.contains(" in parents") -> (file["parents"] as? JsonArray).orEmpty().any { it.jsonPrimitive.content == value }
            else -> true
        }
    }

    private fun JsonObject.string(key: String) = (this[key] as? JsonPrimitive)?.content

    private fun respond(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
