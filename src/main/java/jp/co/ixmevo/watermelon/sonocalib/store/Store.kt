/*
 * Holds one process-wide hot state stream per state type, each seeded with an initial value.
 * Writers call the update overload that matches the argument type, which the compiler picks; it
 * replaces that stream's current value. Readers collect the read-only StateFlow view. Because
 * StateFlow compares values by equality, an update equal to the current value is not delivered to
 * collectors, and a slow collector sees only the latest value.
 */
package jp.co.ixmevo.watermelon.sonocalib.store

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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * As an object, this gives every caller the same eleven flows for the lifetime of the process.
 */
object Store {
    /**
     * Unlike the other states, the hello state starts from a fixed message instead of its default
     * constructor.
     */
    private val _helloStateFlow = MutableStateFlow(HelloState(message = "😪😪😪"))
    /**
     * The cast only narrows the static type, so outside code sees no value setter; both properties
     * refer to the same flow instance.
     */
    val helloStateFlow = _helloStateFlow as StateFlow<HelloState>

    private val _authStateFlow = MutableStateFlow(AuthState())
    val authStateFlow = _authStateFlow as StateFlow<AuthState>

    private val _activationStateFlow = MutableStateFlow(ActivationState())
    val activationStateFlow = _activationStateFlow as StateFlow<ActivationState>

    private val _downloadStateFlow = MutableStateFlow(DownloadState())
    val downloadStateFlow = _downloadStateFlow as StateFlow<DownloadState>

    private val _settingStateFlow = MutableStateFlow(SettingState())
    val settingStateFlow = _settingStateFlow as StateFlow<SettingState>

    private val _mediaStateFlow = MutableStateFlow(MediaState())
    val mediaStateFlow = _mediaStateFlow as StateFlow<MediaState>

    private val _playbackStateFlow = MutableStateFlow(PlaybackState())
    val playbackStateFlow = _playbackStateFlow as StateFlow<PlaybackState>

    private val _lyricsStateFlow = MutableStateFlow(LyricsState())
    val lyricsStateFlow = _lyricsStateFlow as StateFlow<LyricsState>

    private val _informationStateFlow = MutableStateFlow(InformationState())
    val informationStateFlow = _informationStateFlow as StateFlow<InformationState>

    private val _backupStateFlow = MutableStateFlow(BackupState())
    val backupStateFlow = _backupStateFlow as StateFlow<BackupState>

    private val _restoreStateFlow = MutableStateFlow(RestoreState())
    val restoreStateFlow = _restoreStateFlow as StateFlow<RestoreState>

    /**
     * Each overload swaps in the whole state object with no merging, so changing one field means
     * passing a complete new state, typically a copy of the current value.
     */
    fun update(state: HelloState) {
        _helloStateFlow.value = state
    }

    fun update(state: AuthState) {
        _authStateFlow.value = state
    }

    fun update(state: ActivationState) {
        _activationStateFlow.value = state
    }

    fun update(state: DownloadState) {
        _downloadStateFlow.value = state
    }

    fun update(state: SettingState) {
        _settingStateFlow.value = state
    }

    fun update(state: MediaState) {
        _mediaStateFlow.value = state
    }

    fun update(state: PlaybackState) {
        _playbackStateFlow.value = state
    }

    fun update(state: LyricsState) {
        _lyricsStateFlow.value = state
    }

    fun update(state: InformationState) {
        _informationStateFlow.value = state
    }

    fun update(state: BackupState) {
        _backupStateFlow.value = state
    }

    /**
     * Backup and restore use separate flows, so updating one never notifies the other's
     * collectors.
     */
    fun update(state: RestoreState) {
        _restoreStateFlow.value = state
    }
}
