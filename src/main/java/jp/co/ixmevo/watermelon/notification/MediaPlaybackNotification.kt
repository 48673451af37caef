/*
 * Builds and posts the ongoing playback notification for a MediaSessionCompat, either as music or
 * as movie. Each build first registers the "Playback" channel, then pushes the given metadata into
 * the session and assembles a MediaStyle notification bound to the session token. Its buttons are
 * media-button PendingIntents that deliver PlaybackStateCompat actions back to the session through
 * MediaButtonReceiver. The play/pause button depends on isPlaying, so notify must be called again
 * whenever playback state or metadata changes.
 */
package jp.co.ixmevo.watermelon.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver

import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.ui.screen.MainActivity

/**
 * mediaType is fixed at construction and selects the music or movie layout for every build.
 */
@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
class MediaPlaybackNotification(
    private val context: Context,
    private val mediaSession: MediaSessionCompat,
    private val mediaType: MediaType
) {
    companion object {
        /**
         * notify always posts under this one ID, so each call replaces the previous playback
         * notification.
         */
        const val ID = 101
        const val CHANNEL_ID = "Playback"
    }

    private val notificationManager: NotificationManager by lazy {
        context.getSystemService(NotificationManager::class.java)
    }

    fun build(metadata: MediaMetadataCompat, isPlaying: Boolean): Notification {
        // Runs on every build; re-creating a channel with an existing ID does not add a second
        // channel.
        createChannel()

        return when (mediaType) {
            MediaType.MUSIC -> buildForMusic(metadata, isPlaying)
            MediaType.MOVIE -> buildForMovie(metadata, isPlaying)
        }
    }

    fun notify(metadata: MediaMetadataCompat, isPlaying: Boolean) {
        notificationManager.notify(ID, build(metadata, isPlaying))
    }

    private fun createChannel() {
        val name = context.getText(R.string.playback)
        val importance = NotificationManager.IMPORTANCE_LOW
        val channel = NotificationChannel(CHANNEL_ID, name, importance)
        notificationManager.createNotificationChannel(channel)
    }

    private fun buildForMusic(metadata: MediaMetadataCompat, isPlaying: Boolean): Notification {
        val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
            .setMediaSession(mediaSession.sessionToken)
            .setShowActionsInCompactView(0, 1, 2)

        val activityIntent = Intent(context, MainActivity::class.java)
        // Request code 0 and the same Intent each time, so tapping the notification always opens
        // MainActivity.
        val contentIntent = PendingIntent.getActivity(
            context, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE
        )
        // Updates the session as a side effect of building, so anything reading the session sees
        // this metadata too.
        mediaSession.setMetadata(metadata)

        val builder = NotificationCompat.Builder(context, CHANNEL_ID).apply {
            setSmallIcon(R.drawable.app_icon_statusbar)
            setStyle(mediaStyle)
            setContentIntent(contentIntent)

            // Up to Android 10 the title, artist and album art are set on the notification
            // directly; newer system media controls read them from the session metadata set above.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                setContentTitle(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                setContentText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                setLargeIcon(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
            }

            // Order matters: this must stay the first action for the compact-view indexes to
            // match.
            addAction(R.drawable.ic_media_previous, "Previous", PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)

            // Shows Pause while playing and Play while paused, so the button triggers the opposite
            // of the current state.
            if (isPlaying) {
                addAction(R.drawable.ic_media_pause, "Pause", PlaybackStateCompat.ACTION_PAUSE)
            } else {
                addAction(R.drawable.ic_media_play, "Play", PlaybackStateCompat.ACTION_PLAY)
            }

            addAction(R.drawable.ic_media_next, "Next", PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
        }

        return builder.build()
    }

    private fun buildForMovie(metadata: MediaMetadataCompat, isPlaying: Boolean): Notification {
        val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
            .setMediaSession(mediaSession.sessionToken)
            .setShowActionsInCompactView(0)

        val activityIntent = Intent(context, MainActivity::class.java)
        val contentIntent = PendingIntent.getActivity(
            context, 0, activityIntent, PendingIntent.FLAG_IMMUTABLE
        )
        mediaSession.setMetadata(metadata)

        val builder = NotificationCompat.Builder(context, CHANNEL_ID).apply {
            setSmallIcon(R.drawable.app_icon_statusbar)
            setStyle(mediaStyle)
            setContentIntent(contentIntent)

            // Movies show only the title and artwork here; no artist line is set.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                setContentTitle(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                setLargeIcon(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
            }

            if (isPlaying) {
                addAction(R.drawable.ic_media_pause, "Pause", PlaybackStateCompat.ACTION_PAUSE)
            } else {
                addAction(R.drawable.ic_media_play, "Play", PlaybackStateCompat.ACTION_PLAY)
            }
        }

        return builder.build()
    }

    /**
     * Takes a Long action instead of a PendingIntent, so it doesn't clash with the builder's own
     * addAction. It wraps the action in a MediaButtonReceiver PendingIntent, and tapping the
     * button sends that action to the media session.
     */
    private fun NotificationCompat.Builder.addAction(resId: Int, title: CharSequence, action: Long) {
        addAction(resId, title, MediaButtonReceiver.buildMediaButtonPendingIntent(context, action))
    }

    enum class MediaType {
        MUSIC, MOVIE;
    }
}
