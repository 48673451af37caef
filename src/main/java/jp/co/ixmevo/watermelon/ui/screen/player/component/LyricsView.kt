/*
 * Draws the player's lyrics overlay: a one-time guide or an invisible tap target, and, once
 * tapped, a lyrics panel over the same area. LyricsView holds the local flags that choose which
 * panel shows. It writes the guide's dismissal back to settings through settingReactor, first
 * loading and then saving. IxmevoLyricsView submits a LoadLyrics action on each song change and
 * reads the result from the store's lyrics state, showing a spinner, the text or a not-found
 * message. Success callbacks log an analytics event, and the SpLyricsView path also submits a
 * SendSpLog action.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.component

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.common.lyricsState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.reactor.LyricsAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.LyricsReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.SettingAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.SettingReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.LyricsState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.theme.lyrics
import kotlinx.coroutines.delay
import org.koin.androidx.compose.get

@Composable
fun LyricsView(
    modifier: Modifier = Modifier,
    settingReactor: SettingReactor?,
    lyricsReactor: LyricsReactor?,
    playbackState: PlaybackState,
    settingState: SettingState
) {

    // Each new song first tries SpLyricsView. A failure there switches to IxmevoLyricsView until
    // the song changes.
    var showLyrics by remember { mutableStateOf(false) }
    var showSpLyrics by remember { mutableStateOf(true) }
    val song = playbackState.music.current
    // Keyed on the song, so this runs at first composition and on every song change, clearing any
    // earlier fallback.
    LaunchedEffect(song) {
        showSpLyrics = true
    }

    // Bridges the guide's dismissal to the two effects below: the first asks for a fresh settings
    // Load, and the second saves once loading has finished.
    var updateSetting by remember { mutableStateOf(false) }
    LaunchedEffect(updateSetting) {
        if (updateSetting) {
            settingReactor?.submit(SettingAction.Load)
        }
    }
    // Reruns only when settingState changes, so the save waits for the first new state after
    // updateSetting is set whose isLoading is false. Clearing the flag afterwards keeps later
    // state changes from saving again.
    LaunchedEffect(settingState) {
        if (!settingState.isLoading && updateSetting) {
            // Copies the loaded setting and changes only showLyricsGuide, so other fields keep
            // their current values.
            settingReactor?.submit(SettingAction.Save(settingState.setting.copy(showLyricsGuide = false)))
            updateSetting = false
        }
    }

    // While the guide flag is true the guide replaces the tap target, so a tap on the guide
    // dismisses it without opening lyrics.
    if (settingState.setting.showLyricsGuide) {
        Instruction(modifier = modifier) {
            updateSetting = true
        }
    } else {
        val interactionSource = remember { MutableInteractionSource() }
        // A transparent box with no ripple (indication null), so the area looks unchanged but a
        // tap opens the panel.
        Box(
            modifier = modifier.clickable(
                interactionSource = interactionSource,
                indication = null
            ) {
                showLyrics = true
            }
        )
    }

    // Composed after the guide or tap target with the same modifier, so the panel draws over that
    // area.
    if (showLyrics) {
        if (showSpLyrics) {
            SpLyricsView(
                modifier = modifier,
                song = playbackState.music.current,
                onDismiss = {
                    showLyrics = false
                },
                onSuccess = {
                    playbackState.music.current?.let {
                        lyricsReactor?.submit(
                            LyricsAction.SendSpLog(
                                title = it.title,
                                artist = it.artist,
                                album = it.album()?.title ?: ""
                            )
                        )
                    }
                    Analytics.log(Analytics.Event.Lyrics(Analytics.LyricsSource.WELMEREX))
                },
                onError = {
                    showSpLyrics = false
                }
            )
        } else {
            IxmevoLyricsView(
                modifier = modifier,
                song = playbackState.music.current,
                onDismiss = {
                    showLyrics = false
                },
                onSuccess = {
                    Analytics.log(Analytics.Event.Lyrics(Analytics.LyricsSource.SONOCA))
                }
            )
        }
    }
}

@Composable
private fun Instruction(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit
) {
    // Keyed on Unit, so the timer starts once per time the guide enters composition and dismisses
    // it after 3000 ms unless a tap does so first.
    LaunchedEffect(Unit) {
        delay(3000)
        onDismiss()
    }
    Box(
        modifier = modifier
            .background(Color.DarkGray.copy(alpha = 0.9f))
            .clickable {
                onDismiss()
            },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(R.string.lyrics_instructions),
            modifier = Modifier.padding(40.dp),
            textAlign = TextAlign.Center,
            color = Color.White
        )
    }
}

@Composable
private fun IxmevoLyricsView(
    modifier: Modifier = Modifier,
    song: Song?,
    reactor: LyricsReactor? = get(),
    state: LyricsState = Store.lyricsState(),
    onDismiss: () -> Unit,
    onSuccess: () -> Unit
) {
    // A local flag separate from state.isLoading, so the spinner shows from the moment of a song
    // change until the store reports it has finished loading.
    var isLoading by remember { mutableStateOf(true) }
    // Clears the local spinner only on the store's transition to not loading; it never sets it
    // back to true.
    LaunchedEffect(state.isLoading) {
        if (!state.isLoading) {
            isLoading = false
        }
    }
    // With a null song nothing is submitted, and isLoading then follows only the store's flag.
    LaunchedEffect(song) {
        song?.let { track ->
            isLoading = true
            reactor?.submit(LyricsAction.LoadLyrics(
                title = track.title,
                artist = track.artist,
                album = track.album()?.title ?: ""
            ))
        }
    }

    Box(
        modifier = modifier
            .background(Color.DarkGray.copy(alpha = 0.9f)),
        contentAlignment = Alignment.Center
    ) {
        val lyrics = state.lyrics
        if (isLoading) {
            CircularProgressIndicator()
        } else if (state.error == null && !lyrics.isNullOrEmpty()) {
            IxmevoLyrics(lyrics)
            // Fires onSuccess once each time this branch enters composition, not on every
            // recomposition.
            LaunchedEffect(Unit) {
                onSuccess()
            }
        } else {
            LyricsNotFound()
        }
        // Declared after the content, so the close button draws on top at the top-end corner in
        // every state.
        IconButton(
            modifier = Modifier.align(Alignment.TopEnd),
            onClick = onDismiss
        ) {
            Icon(imageVector = Icons.Default.Close, contentDescription = null)
        }
    }
}

@Composable
private fun IxmevoLyrics(lyrics: String) {
    // Scrolls vertically so that long lyrics stay reachable inside the fixed overlay size.
    Text(
        modifier = Modifier
            .padding(horizontal = 48.dp, vertical = 8.dp)
            .verticalScroll(rememberScrollState()),
        text = lyrics,
        textAlign = TextAlign.Center,
        color = Color.White,
        style = MaterialTheme.typography.lyrics
    )
}

@Composable
private fun LyricsNotFound() {
    val context = LocalContext.current
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            text = stringResource(R.string.lyrics_not_found),
            color = Color.White
        )
        Text(
            modifier = Modifier.clickable {
                // Hands the link to any app that handles ACTION_VIEW, using the context captured
                // from the composition.
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://sp-w.in/nQSyz")
                    )
                )
            },
            text = stringResource(R.string.lyrics_post),
            color = MaterialTheme.colors.primary
        )
    }
}

@Composable
@Preview
private fun LyricsLayoutPreview() {
    // Uses null reactors and default states, so every submit call is skipped and no store action
    // runs in the preview.
    LyricsView(
        modifier = Modifier.width(200.dp).height(200.dp),
        settingReactor = null,
        lyricsReactor = null,
        playbackState = PlaybackState(),
        settingState = SettingState()
    )
}
