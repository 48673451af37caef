/*
 * Resolves a Movie's numeric id to a MediaStore video URI, loads its thumbnail and derives a sort
 * title.
 */
@file:JvmName("MovieKt")

package jp.co.ixmevo.watermelon.sonocalib.data.entity

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Size

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.util.toSpecialSort

fun Movie.thumbnail(context: Context): Bitmap? {
	// Throws before any try block if id is not a Long.
	val contentUri = ContentUris.withAppendedId(
		MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
		id.toLong()
	)

	// Tries the file's embedded picture first; if reading it throws, the function returns null at
	// once, and only a missing or undecodable picture reaches the fallback.
	return try {
		MediaMetadataRetriever().apply {
			setDataSource(context, contentUri)
		}.embeddedPicture?.let { data ->
			BitmapFactory.decodeByteArray(data, 0, data.size)
		}
	} catch (e: Throwable) {
		return null
	} ?: try {
		// API 29+ loads a 640x360 thumbnail; older versions use MINI_KIND.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			context.contentResolver.loadThumbnail(
				contentUri,
				Size(640, 360),
				null
			)
		} else {
			MediaStore.Video.Thumbnails.getThumbnail(
				context.contentResolver,
				id.toLong(),
				MediaStore.Video.Thumbnails.MINI_KIND,
				null
			)
		}
	} catch (e: Throwable) {
		Napier.d("Catch", e)
		null
	}
}

val Movie.uri: Uri
	get() {
		return ContentUris.withAppendedId(
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
			this.id.toLong()
		)
	}

// ソートタイトル
val Movie.sortTitle: String get() = title.toSpecialSort()
