/*
 * Stand-in for the app's content server, which can't be had: the API under /v4/mobile and the
 * sign-in pages under /dl, on a loopback port. Its state (users, contents, serial codes, activations,
 * the server's messages) lives in the data folder it is given, as state.json beside each content's
 * files; it starts empty. Only the runs' and tests' own calls (addUser, addContent, addSerialCode,
 * ...) put anything in it.
 */
package contentserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import jp.co.ixmevo.watermelon.sonocalib.common.CryptoForAuth
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * [authKey]/[authIv] are the AES key and IV the app decrypts sign-in tokens with; [deepLink] is the
 * app's sign-in return address.
 */
class ContentServer(
    private val dataDir: File,
    private val authKey: ByteArray,
    private val authIv: ByteArray,
    private val deepLink: String,
) {
    @Serializable
    data class User(val login: String, val mail: String, val secretKey: String = UUID.randomUUID().toString())

    /** A serial code's state: one of fresh, expired or invalid; an activation holds its user. */
    @Serializable
    data class SerialCode(val contentId: String, val state: String = "fresh", val activatedBy: String? = null,
                          val messageJa: String = "", val messageEn: String = "", val isContinue: Boolean = true)

    @Serializable
    data class State(
        val users: MutableList<User> = mutableListOf(),
        /** The user whose session the browser holds for the sign-in page. */
        var browserUser: String? = null,
        /** content id -> media info as get_media_info answers it; its files are in contents/<id>/. */
        val contents: MutableMap<String, JsonObject> = mutableMapOf(),
        val serialCodes: MutableMap<String, SerialCode> = mutableMapOf(),
        val information: MutableMap<String, String> = mutableMapOf(),
        var maintenance: Boolean = false,
        var countryCode: String? = "JP",
        /** "title/artist/albumTitle" -> lyrics text. */
        val lyrics: MutableMap<String, String> = mutableMapOf(),
        val log: MutableList<String> = mutableListOf(),
    )

    companion object {
        /**
         * Started on a free loopback port with the app's sign-in key and return address, and the
         * app pointed at it through its server settings.
         */
        fun startForTheApp(dataDir: File): ContentServer = ContentServer(
            dataDir, CryptoForAuth.key.encodeToByteArray(), CryptoForAuth.iv.toByteArray(), "jp.co.ixmevo.watermelon://auth",
        ).start().also {
            System.setProperty("watermelon.server.env", "mock")
            System.setProperty("watermelon.server.host", it.host)
        }
    }

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val stateFile = File(dataDir, "state.json")
    private val sessions = mutableMapOf<String, Pair<String, String>>() // sid -> (download key, serial code)
    private lateinit var server: HttpServer
    val port: Int get() = server.address.port
    val host: String get() = "127.0.0.1:$port"

    fun start(): ContentServer {
        dataDir.mkdirs()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange -> runCatching { handle(exchange) }.onFailure { respond(exchange, 500, "{}") } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    @Synchronized
    fun state(): State = if (stateFile.exists()) json.decodeFromString(State.serializer(), stateFile.readText()) else State()

    @Synchronized
    fun update(change: State.() -> Unit) {
        val state = state().apply(change)
        stateFile.writeText(json.encodeToString(State.serializer(), state))
    }

    /** Back to the empty state it starts with. */
    @Synchronized
    fun reset() {
        stateFile.delete()
    }

    fun addUser(user: User, signedInBrowser: Boolean = true) = update {
        users += user
        if (signedInBrowser) browserUser = user.login
    }

    /** A content: its media info and the folder of files its download zip holds. */
    fun addContent(id: String, mediaInfo: JsonObject, files: File) {
        files.copyRecursively(File(dataDir, "contents/$id/${files.name}"), overwrite = true)
        update { contents[id] = mediaInfo }
    }

    fun addSerialCode(serialCode: String, code: SerialCode) = update { serialCodes[serialCode] = code }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        when {
            path == "/dl/autologin" -> redirect(exchange, state().browserUser?.let { "$deepLink?token=${token(it)}" } ?: deepLink)
            path == "/dl/logout" -> { update { browserUser = null }; redirect(exchange, deepLink) }
            path.startsWith("/v4/mobile/") -> api(exchange, path.removePrefix("/v4/mobile/").split("/"))
            else -> respond(exchange, 404, "{}")
        }
    }

    private fun api(exchange: HttpExchange, parts: List<String>) {
        val state = state()
        val user = parts.getOrNull(1)?.let { key -> state.users.firstOrNull { it.secretKey == key } }
        val serial = parts.getOrNull(2)
        when (parts[0]) {
            "hello" -> respond(exchange, 200, buildJsonObject { put("message", "hello") })
            "get_user_profile" -> state.users.firstOrNull { sha256Hex(it.login.toByteArray()) == parts[1] }?.let {
                respond(exchange, 200, buildJsonObject {
                    put("secret_key", it.secretKey); put("mail", it.mail)
                    put("twitter_name", null as String?); put("facebook_name", null as String?); put("image", "")
                })
            } ?: respond(exchange, 404, "{}")
            "get_server_information" -> if (state.maintenance) respond(exchange, 503, "{}")
                else respond(exchange, 200, JsonObject(state.information.mapValues { JsonPrimitive(it.value) }))
            "get_country_code" -> respond(exchange, 200, buildJsonObject { put("country_code", state.countryCode) })
            "get_lyrics" -> {
                val query = json.decodeFromString(JsonObject.serializer(), exchange.requestBody.readBytes().decodeToString())
                val key = listOf("title", "artist", "albumTitle").joinToString("/") { (query[it] as? JsonPrimitive)?.content.orEmpty() }
                state.lyrics[key]?.let { respond(exchange, 200, buildJsonObject { put("lyrics", Base64.getEncoder().encodeToString(it.toByteArray())) }) }
                    ?: respond(exchange, 404, "{}")
            }
            "log_lyrics", "download_completed" -> respond(exchange, 200, "{}")
            "write_log" -> {
                val message = form(exchange)["message"].orEmpty()
                update { log += message }
                respond(exchange, 200, "{}")
            }
            "do_download_content" -> download(exchange, parts[1], parts[2])
            else -> userApi(exchange, parts[0], state, user, serial)
        }
    }

    /** The calls made with a user's secret key; an unknown key is refused with 550. */
    private fun userApi(exchange: HttpExchange, call: String, state: State, user: User?, serial: String?) {
        if (user == null) return respond(exchange, 550, "{}")
        val code = serial?.let { state.serialCodes[it] }
        val mine = code != null && code.activatedBy == user.login
        when (call) {
            "get_available_contents" -> respond(exchange, 200, buildJsonArray {
                state.serialCodes.filterValues { it.activatedBy == user.login }.keys.forEach { add(JsonPrimitive(it)) }
            })
            "get_media_info" -> code?.let { state.contents[it.contentId] }?.let { respond(exchange, 200, it) } ?: respond(exchange, 404, "{}")
            "activate_serialcode" -> when {
                state.maintenance -> respond(exchange, 503, "{}")
                code == null || code.state == "invalid" -> respond(exchange, 290, "{}")
                code.state == "expired" -> respond(exchange, 260, "{}")
                mine -> respond(exchange, 270, "{}")
                code.activatedBy != null -> respond(exchange, 250, "{}")
                else -> { update { serialCodes[serial!!] = code.copy(activatedBy = user.login) }; respond(exchange, 200, "{}") }
            }
            "get_serialcode_information" -> if (code == null) respond(exchange, 290, "{}") else respond(exchange, 200, buildJsonObject {
                put("message_ja", code.messageJa); put("message_en", code.messageEn); put("is_continue", code.isContinue)
            })
            "get_download_info" -> if (!mine) respond(exchange, 404, "{}") else {
                val zip = zip(code!!.contentId)
                respond(exchange, 200, buildJsonObject {
                    put("hash", sha256Hex(zip)); put("size", zip.size.toLong()); put("enc_ver", 0); put("can_download", 1)
                })
            }
            "entry_download_content" -> if (!mine) respond(exchange, 404, "{}") else {
                // The download key is the SHA-256 of a secret the app decrypts with the serial code.
                val secret = ByteArray(16).also { SecureRandom().nextBytes(it) }
                val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
                val sid = UUID.randomUUID().toString()
                synchronized(sessions) { sessions[sid] = sha256Hex(secret) to serial!! }
                val key = serial!!.padEnd(16, '*').take(16).toByteArray()
                respond(exchange, 200, buildJsonObject {
                    put("request_code", hex(aes(Cipher.ENCRYPT_MODE, key, iv, secret))); put("data", hex(iv)); put("sid", sid)
                })
            }
            else -> respond(exchange, 404, "{}")
        }
    }

    private fun download(exchange: HttpExchange, downloadKey: String, sid: String) {
        val session = synchronized(sessions) { sessions[sid] }
        if (session == null || session.first != downloadKey) return respond(exchange, 404, "{}")
        val zip = zip(state().serialCodes.getValue(session.second).contentId)
        exchange.responseHeaders.add("Content-Type", "application/zip")
        exchange.sendResponseHeaders(200, zip.size.toLong())
        exchange.responseBody.use { it.write(zip) }
    }

    /** The content's folder, as one zip whose top-level directory is the folder. */
    private fun zip(contentId: String): ByteArray {
        val root = File(dataDir, "contents/$contentId")
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            root.walkTopDown().filter { it.isFile }.sortedBy { it.path }.forEach { file ->
                zip.putNextEntry(ZipEntry(file.relativeTo(root).invariantSeparatorsPath))
                zip.write(file.readBytes())
                zip.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    /** The sign-in token for a login: hex of the login encrypted with the app's auth key. */
    fun token(login: String): String = hex(aes(Cipher.ENCRYPT_MODE, authKey, authIv, login.toByteArray()))

    private fun aes(mode: Int, key: ByteArray, iv: ByteArray, data: ByteArray): ByteArray =
        Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }.doFinal(data)

    private fun form(exchange: HttpExchange): Map<String, String> =
        exchange.requestBody.readBytes().decodeToString().split("&").filter { "=" in it }
            .associate { it.substringBefore("=").let { k -> URLDecoder.decode(k, "UTF-8") } to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun redirect(exchange: HttpExchange, location: String) {
        exchange.responseHeaders.add("Location", location)
        exchange.sendResponseHeaders(302, -1)
        exchange.close()
    }

    private fun respond(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun sha256Hex(data: ByteArray) = hex(MessageDigest.getInstance("SHA-256").digest(data))

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
}
