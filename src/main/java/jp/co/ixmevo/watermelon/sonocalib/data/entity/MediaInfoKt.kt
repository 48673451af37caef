/*
 * Decodes MediaInfo image data to a bitmap and checks, on the IO dispatcher, whether its media can
 * be fetched.
 */
@file:JvmName("MediaInfoKt")

package jp.co.ixmevo.watermelon.sonocalib.data.entity

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaRetriever

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

val MediaInfo.image: Bitmap?
	get() {
		// Hex pairs become bytes: "ff" gives 255, stored as -1.
		return imageData?.chunked(2)?.map {
			it.toInt(16).toByte()
		}?.toByteArray()?.let { byteArray ->
			BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
		}
	}

suspend fun MediaInfo.isRegistered(): Boolean {
	return withContext(Dispatchers.IO) {
		val mediaRetriever = object : KoinComponent {
			val mediaRetriever: MediaRetriever = get()
		}.mediaRetriever
		// Music wins: true only if every song is fetched (no songs gives true); movie is checked
		// only without music.
		music?.let {
			val songs = it.songs()
			songs.mapNotNull { song ->
				mediaRetriever.fetchSong(song.title, it.title, song.artist)
			}.size == songs.size
		} ?: movie?.let { movie ->
			mediaRetriever.fetchMovie(movie.title) != null
		} ?: false
	}
}
