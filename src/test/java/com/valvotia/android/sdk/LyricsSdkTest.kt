/*
 * Robolectric tests covering binary and JSON lyric parsing, the song-list XML parser, the search
 * request against an embedded HTTP server, and the scrolling lyrics view. Each test gets a fresh
 * server. The test sets the reply's status and body in fields, and the server captures the last
 * request body for checks. The network tests then poll with awaitMain until a callback has fired.
 * Timed data is built with the syncData helper, and in its list form the expected times are ten
 * times the values given to it.
 */
package com.valvotia.android.sdk

import android.content.Context
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import lyricsserver.LyricsServer.Companion.syncData

@RunWith(RobolectricTestRunner::class)
class LyricsSdkTest {
    private lateinit var server: HttpServer
    /**
     * JUnit builds a new instance for each test, so these fields start fresh every time. A test
     * that changes status must set it back before a second request, as
     * anHttpErrorAndABadStatusGoToOnFailure does.
     */
    private var status = 200
    private var body = ""
    private var requestBody = ""

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, which is read back from server.address below.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/GetValvoTiaData.php") { exchange ->
            requestBody = exchange.requestBody.readBytes().decodeToString()
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/xml; charset=UTF-8")
            // The length is the encoded byte count, which differs from the string length for
            // non-ASCII bodies.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("valvotia.server", "http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stopServer() {
        System.clearProperty("valvotia.server")
        server.stop(0)
    }

    @Test
    fun syncDataGivesLinesAndTheirTimes() {
        // The input times 120, 3450 and 7000 must come back as 1200, 34500 and 70000. Only spans
        // longer than one character are compared.
        val parsed = LyricsParser.parseBinary(syncData(listOf(120, 3450, 7000), listOf("first", "second line", "last")))
        assertEquals("first\nsecond line\nlast", parsed.toString())
        val starts = parsed.spans.filter { it.endIndex - it.startIndex > 1 }.map { it.startTime }
        assertEquals(listOf(1200, 34500, 70000), starts)
    }

    @Test
    fun encryptedSyncDataIsUnmaskedWithItsKey() {
        val parser = SyncDataParser()
        // With a key passed to the helper, the parser must still return 0 and the plain lines, and
        // the times 10 and 20 must become 100 and 200.
        assertEquals(0, parser.parseSyncData(syncData(listOf(10, 20), listOf("masked", "text"), key = 0x5a3c)))
        assertArrayEquals(arrayOf("masked", "text"), parser.lines)
        assertArrayEquals(intArrayOf(100, 200), parser.times)
    }

    @Test(expected = LyricsParseException::class)
    fun dataWithoutTheMagicIsRejected() {
        val data = syncData(listOf(10), listOf("x"))
        // Zeroing the first byte must make the parser reject the data.
        data[0] = 0
        LyricsParser.parseBinary(data)
    }

    @Test
    fun jsonLyricsThatAreNoObjectOrBrokenAreAParseError() {
        for (source in listOf("[1, 2]", "{\"lines\": ")) {
            // The source doubles as the assertion message, so a failure names the input that did
            // not throw.
            assertThrows(source, LyricsParseException::class.java) { LyricsParser.parseJson(source) }
        }
    }

    @Test
    fun songListParserReadsSongsAndTheirLineLyrics() {
        val parser = SongListParser("fingerprint")
        parser.parseString(songListXml("00000000"))
        assertEquals("00000000", parser.status)
        val songs = parser.result
        assertEquals(1, songs.size)
        assertEquals(1, songs.matchedCount)
        assertEquals("Title", songs[0].title)
        val lyrics = Lyrics.fromSong(songs[0])
        assertEquals(Lyrics.Type.LINE, lyrics.type)
        assertEquals(2, lyrics.numberOfLines)
        // The times 50 and 250 from songListXml become 500 and 2500.
        assertEquals(500, lyrics.getTimeRange(0).start)
        assertEquals(2500, lyrics.getTimeRange(1).start)
    }

    @Test
    fun searchRequestDeliversTheSongListToOnSuccess() {
        body = songListXml("00000000")
        var result: SongList? = null
        Valvotia.with(ApplicationProvider.getApplicationContext<Context>()).search()
            .load(Lyrics.Type.LINE).setTitle("Title").setArtist("Artist")
            .execute({ result = it }, { throw AssertionError(it) })
        awaitMain { result != null }
        assertEquals("Title", result!![0].title)
        // The LINE type must be sent as lyricsType=2, the same code the XML's lyricsType carries.
        assertTrue(requestBody, requestBody.contains("key_title=Title") && requestBody.contains("lyricsType=2"))
    }

    @Test
    fun anHttpErrorAndABadStatusGoToOnFailure() {
        status = 500
        // A 500 reply must surface as HttpStatusException. A 200 reply whose status element is
        // 00000003 must surface as ApiStatusException and be classified as an API failure.
        assertTrue(failureOf(songListXml("00000000")) is HttpStatusException)
        status = 200
        val failure = failureOf(songListXml("00000003"))
        assertTrue(failure is ApiStatusException)
        assertEquals(Request.Failure.Type.API, Request.Failure.analyze(failure).type)
    }

    @Test
    fun theScrollViewFollowsPlaybackOnTheStandInsSyncedLyrics() {
        val text = LyricsParser.parseBinary(syncData("[00:00.50]first\n[00:02.50]second\n[00:05.00]third"))
        val lyrics = Lyrics.fromSong(Song.Builder().setLyricsType("2").setLyrics(text).build())
        var position = 0
        // Reports whatever position the loop sets, always says it is playing, and has an 8000 ms
        // duration.
        val control = object : android.widget.MediaController.MediaPlayerControl {
            override fun start() = Unit
            override fun pause() = Unit
            override fun getDuration() = 8000
            override fun getCurrentPosition() = position
            override fun seekTo(pos: Int) { position = pos }
            override fun isPlaying() = true
            override fun getBufferPercentage() = 100
            override fun canPause() = true
            override fun canSeekBackward() = true
            override fun canSeekForward() = true
            override fun getAudioSessionId() = 0
        }
        val valvotia = Valvotia.with(ApplicationProvider.getApplicationContext<Context>()).build()
        valvotia.animationControl.setMediaPlayerControl(control)
        val activity = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val view = LyricsScrollView(activity).also { activity.setContentView(it, android.view.ViewGroup.LayoutParams(300, 60)) }
        view.setValvotia(valvotia)
        valvotia.lyricsObservable.change(lyrics)
        // At 3000 ms the active line must be index 1, which starts at 2.5 s; at 6000 ms it must be
        // index 2, which starts at 5 s.
        for ((at, line) in listOf(3000 to 1, 6000 to 2)) {
            position = at
            // Each poll advances the main looper's clock by 100 ms so delayed updates run, until
            // activeLine matches.
            awaitMain { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); view.activeLine == line }
        }
        assertTrue("scrolled to the active line", view.scrollY > 0)
    }

    @Test
    fun aNewItemBackgroundReplacesTheOneTheLinesShow() {
        val text = LyricsParser.parseBinary(syncData("[00:00.50]first\n[00:02.50]second"))
        val valvotia = Valvotia.with(ApplicationProvider.getApplicationContext<Context>()).build()
        val activity = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val view = LyricsScrollView(activity).also { activity.setContentView(it, android.view.ViewGroup.LayoutParams(300, 60)) }
        view.setValvotia(valvotia)
        valvotia.lyricsObservable.change(Lyrics.fromSong(Song.Builder().setLyricsType("2").setLyrics(text).build()))
        // Collects views tagged lyrics_view_item depth first, without searching inside a tagged
        // view.
        fun items(v: android.view.View): List<android.view.View> = if (v.tag == "lyrics_view_item") listOf(v)
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { items(g.getChildAt(it)) } }.orEmpty()
        for (color in listOf(android.graphics.Color.RED, android.graphics.Color.BLUE)) {
            view.setItemBackgroundDrawable(android.graphics.drawable.ColorDrawable(color))
            ShadowLooper.idleMainLooper()
            // isNotEmpty stops all() from passing on a view with no items, and a background that
            // is not a ColorDrawable fails the cast.
            val shown = items(view).map { (it.background as android.graphics.drawable.ColorDrawable).color }
            assertTrue("$shown", shown.isNotEmpty() && shown.all { it == color })
        }
        // Passing null must remove the background from every item.
        view.setItemBackgroundDrawable(null)
        ShadowLooper.idleMainLooper()
        assertTrue(items(view).all { it.background == null })
    }

    /**
     * Sets the reply and returns the IOException given to the failure callback; the success
     * callback throws to fail the test.
     */
    private fun failureOf(response: String): IOException {
        body = response
        var failure: IOException? = null
        Valvotia.with(ApplicationProvider.getApplicationContext<Context>()).search().setTitle("Title")
            .execute({ throw AssertionError("no failure") }, { failure = it })
        awaitMain { failure != null }
        return failure!!
    }

    /**
     * Polls every 10 ms for up to 10 seconds, idling the main looper each time so callbacks posted
     * there can run. Fails with "no callback" if done() is still false.
     */
    private fun awaitMain(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertTrue("no callback", done())
    }

    private fun songListXml(status: String): String {
        // NO_WRAP keeps the Base64 text on one line inside the lyricsData element.
        val data = Base64.encodeToString(syncData(listOf(50, 250), listOf("la la", "lu lu")), Base64.NO_WRAP)
        return """<?xml version="1.0" encoding="UTF-8"?>
            <result><status>$status</status><songs><matchedCount>1</matchedCount><returnedCount>1</returnedCount>
            <song><order>1</order><title>Title</title><artist>Artist</artist><lyricsType>2</lyricsType>
            <lyricsData>$data</lyricsData></song></songs></result>"""
    }
}
