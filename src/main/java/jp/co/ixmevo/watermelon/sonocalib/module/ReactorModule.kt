/*
 * Builds the Koin module that binds each reducer and reactor interface to one shared
 * implementation. Every pair follows the same pattern: the reducer takes no constructor arguments,
 * and the reactor's arguments are all resolved from the same container by type. Koin creates a
 * single lazily, so nothing here runs when the module loads. An instance, and with it a reducer's
 * Store registration, appears only once something resolves it, either directly or as another
 * definition's dependency. For the same reason, the order of definitions inside the block does not
 * matter.
 */
package jp.co.ixmevo.watermelon.sonocalib.module

import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationReactorImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationReducer
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationReducerImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.AuthReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.AuthReactorImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.AuthReducer
import jp.co.ixmevo.watermelon.sonocalib.reactor.AuthReducerImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.BackupReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.BackupReactorImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.BackupReducer
import jp.co.ixmevo.watermelon.sonocalib.reactor.BackupReducerImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.DownloadReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.DownloadReactorImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.DownloadReducer
import jp.co.ixmevo.watermelon.sonocalib.reactor.DownloadReducerImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.InformationReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.InformationReactorImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.InformationReducer
import jp.co.ixmevo.watermelon.sonocalib.reactor.InformationReducerImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.LyricsReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.LyricsReactorImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.LyricsReducer
import jp.co.ixmevo.watermelon.sonocalib.reactor.LyricsReducerImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaReactorImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaReducer
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaReducerImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactorImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReducer
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReducerImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.RestoreReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.RestoreReactorImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.RestoreReducer
import jp.co.ixmevo.watermelon.sonocalib.reactor.RestoreReducerImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.SettingReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.SettingReactorImpl
import jp.co.ixmevo.watermelon.sonocalib.reactor.SettingReducer
import jp.co.ixmevo.watermelon.sonocalib.reactor.SettingReducerImpl
import org.koin.dsl.module

/**
 * One reactor and one reducer of each kind for the container's lifetime: a reducer registers itself
 * with the Store when built, and the UI's screens share each reactor.
 */
val reactorModule = module {
    // Each binding is made under the interface type only, so a lookup for the Impl class itself
    // finds nothing; callers must ask for the interface.
    single<ActivationReducer> { ActivationReducerImpl() }
    // Each get() is resolved by the type of the matching constructor parameter. A parameter type
    // with no definition in any loaded module makes the first resolution of this reactor fail, not
    // the module load.
    single<ActivationReactor> { ActivationReactorImpl(get(), get(), get()) }
    single<AuthReducer> { AuthReducerImpl() }
    single<AuthReactor> { AuthReactorImpl(get(), get()) }
    single<BackupReducer> { BackupReducerImpl() }
    single<BackupReactor> { BackupReactorImpl(get(), get(), get()) }
    single<DownloadReducer> { DownloadReducerImpl() }
    single<DownloadReactor> { DownloadReactorImpl(get(), get(), get()) }
    single<InformationReducer> { InformationReducerImpl() }
    single<InformationReactor> { InformationReactorImpl(get(), get(), get()) }
    single<LyricsReducer> { LyricsReducerImpl() }
    single<LyricsReactor> { LyricsReactorImpl(get(), get()) }
    single<MediaReducer> { MediaReducerImpl() }
    single<MediaReactor> { MediaReactorImpl(get(), get()) }
    single<PlaybackReducer> { PlaybackReducerImpl() }
    // This is the only reactor with four dependencies. Adding or removing a constructor parameter
    // needs the same change in the number of get() calls.
    single<PlaybackReactor> { PlaybackReactorImpl(get(), get(), get(), get()) }
    single<RestoreReducer> { RestoreReducerImpl() }
    single<RestoreReactor> { RestoreReactorImpl(get(), get(), get()) }
    single<SettingReducer> { SettingReducerImpl() }
    single<SettingReactor> { SettingReactorImpl(get(), get()) }
}
