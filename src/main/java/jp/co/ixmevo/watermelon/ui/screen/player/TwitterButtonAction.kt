/*
 * Fills the tweet template with the current track's title and artist, then hands the text to
 * postTweet.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import android.content.Context
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.postTweet

private class TwitterButtonAction(
    private val context: Context,
    private val controller: Controller,
) : () -> Unit {

    override fun invoke() {
        // With no current track, both placeholders become empty strings.
        val text = String.format(
            context.getString(R.string.tweet_template),
            controller.playbackState.music.current?.title ?: "",
            controller.playbackState.music.current?.artist ?: "",
        )
        postTweet(context, text)
    }
}
