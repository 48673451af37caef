/*
 * Exposes each state flow of the sonocalib Store to Jetpack Compose as a plain value: every
 * function collects one flow with collectAsState and returns its current value, so a composable
 * that reads it recomposes whenever that flow emits. The functions keep no state of their own and
 * must be called from inside a composition.
 */
package jp.co.ixmevo.watermelon.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.ActivationState
import jp.co.ixmevo.watermelon.sonocalib.store.state.AuthState
import jp.co.ixmevo.watermelon.sonocalib.store.state.BackupState
import jp.co.ixmevo.watermelon.sonocalib.store.state.DownloadState
import jp.co.ixmevo.watermelon.sonocalib.store.state.HelloState
import jp.co.ixmevo.watermelon.sonocalib.store.state.InformationState
import jp.co.ixmevo.watermelon.sonocalib.store.state.LyricsState
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.sonocalib.store.state.RestoreState
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState

@Composable
fun jp.co.ixmevo.watermelon.sonocalib.store.Store.helloState(): HelloState {
    // collectAsState takes no initial value here, so helloStateFlow is a StateFlow and its current
    // value is returned on the first composition; collection starts when this call enters
    // composition and stops when it leaves.
    val helloState by Store.helloStateFlow.collectAsState()
    // Reading the delegated state here records the read in the calling composable, and that read
    // is what makes the caller recompose on a new emission.
    return helloState
}

@Composable
fun jp.co.ixmevo.watermelon.sonocalib.store.Store.authState(): AuthState {
    val authState by Store.authStateFlow.collectAsState()
    return authState
}

@Composable
fun jp.co.ixmevo.watermelon.sonocalib.store.Store.settingState(): SettingState {
    val settingState by Store.settingStateFlow.collectAsState()
    return settingState
}

@Composable
fun jp.co.ixmevo.watermelon.sonocalib.store.Store.mediaState(): MediaState {
    val mediaState by Store.mediaStateFlow.collectAsState()
    return mediaState
}

@Composable
fun jp.co.ixmevo.watermelon.sonocalib.store.Store.playbackState(): PlaybackState {
    val playbackState by Store.playbackStateFlow.collectAsState()
    return playbackState
}

@Composable
fun jp.co.ixmevo.watermelon.sonocalib.store.Store.lyricsState(): LyricsState {
    val lyricsState by Store.lyricsStateFlow.collectAsState()
    return lyricsState
}

@Composable
fun jp.co.ixmevo.watermelon.sonocalib.store.Store.activationState(): ActivationState {
    val activationState by Store.activationStateFlow.collectAsState()
    return activationState
}

@Composable
fun jp.co.ixmevo.watermelon.sonocalib.store.Store.downloadState(): DownloadState {
    val downloadState by Store.downloadStateFlow.collectAsState()
    return downloadState
}

@Composable
fun jp.co.ixmevo.watermelon.sonocalib.store.Store.informationState(): InformationState {
    val informationState by Store.informationStateFlow.collectAsState()
    return informationState
}

@Composable
fun jp.co.ixmevo.watermelon.sonocalib.store.Store.backupState(): BackupState {
    val backupState by Store.backupStateFlow.collectAsState()
    return backupState
}

@Composable
fun jp.co.ixmevo.watermelon.sonocalib.store.Store.restoreState(): RestoreState {
    // Like every function here, this reads the flow from the Store object directly, so the
    // receiver does not change the result.
    val restoreState by Store.restoreStateFlow.collectAsState()
    return restoreState
}
