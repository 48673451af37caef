/*
 * Starts the Koin dependency-injection container for the library and returns the started
 * application. It registers singletons for preferences, file access, media handling, migration and
 * playback, then adds the URL, API, repository and reactor modules built for the given server
 * environment. Each `single` is created lazily on its first lookup and reused afterwards. Any
 * `get()` can resolve from any module in this application, so the order in which modules are
 * listed does not limit what a definition can depend on. Koin's global `startKoin` throws if a
 * container is already running, so this should be called only once per process.
 */
package jp.co.ixmevo.watermelon.sonocalib.koin

import android.content.Context
import android.content.SharedPreferences
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.preference.PreferenceManager
import jp.co.ixmevo.watermelon.sonocalib.common.PlaylistMigrator
import jp.co.ixmevo.watermelon.sonocalib.common.SecretKeyMigrator
import jp.co.ixmevo.watermelon.sonocalib.common.SecretKeyMigratorImpl
import jp.co.ixmevo.watermelon.sonocalib.common.filesystem.FileSystem
import jp.co.ixmevo.watermelon.sonocalib.common.filesystem.FileSystemImpl
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaMigrator
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaMigratorImpl
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaModifier
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaModifierImpl
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaRegistrar
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaRegistrarImpl
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaRetriever
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaRetrieverImpl
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaSynchronizer
import jp.co.ixmevo.watermelon.sonocalib.common.media.MediaSynchronizerImpl
import jp.co.ixmevo.watermelon.sonocalib.common.player.MoviePlayerController
import jp.co.ixmevo.watermelon.sonocalib.common.player.MoviePlayerControllerImpl
import jp.co.ixmevo.watermelon.sonocalib.common.player.MusicPlayerController
import jp.co.ixmevo.watermelon.sonocalib.common.player.MusicPlayerControllerImpl
import jp.co.ixmevo.watermelon.sonocalib.module.apiModule
import jp.co.ixmevo.watermelon.sonocalib.module.reactorModule
import jp.co.ixmevo.watermelon.sonocalib.module.repositoryModule
import jp.co.ixmevo.watermelon.sonocalib.module.ServerEnv
import jp.co.ixmevo.watermelon.sonocalib.module.urlModule
import kotlinx.serialization.ExperimentalSerializationApi
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.dsl.module

/**
 * This opt-in marker spreads to callers, who must also opt in to `ExperimentalSerializationApi`.
 */
@ExperimentalSerializationApi
fun startKoin(
    env: ServerEnv,
    context: Context,
): KoinApplication = startKoin {
    // Only Koin messages at ERROR level reach the Android log.
    androidLogger(Level.ERROR)

    modules(
        module {
            // Uses the default shared-preferences file for the passed context.
            single<SharedPreferences> { PreferenceManager.getDefaultSharedPreferences(context) }
            single<FileSystem> { FileSystemImpl(context) }
            single<MediaSynchronizer> { MediaSynchronizerImpl() }
            single<MediaMigrator> { MediaMigratorImpl() }
            single<MediaRetriever> { MediaRetrieverImpl(context) }
            // The second argument is looked up by its parameter type in this container.
            single<MediaRegistrar> { MediaRegistrarImpl(context, get()) }
            single<MediaModifier> { MediaModifierImpl(context) }
        },
        module {
            // Both constructor arguments are looked up by type, so their types must be registered
            // somewhere in this application.
            single<SecretKeyMigrator> { SecretKeyMigratorImpl(get(), get()) }
            single<PlaylistMigrator> { PlaylistMigrator(context) }
        },
        module {
            // "SONOCA" is the tag that identifies this media session.
            single<MediaSessionCompat> { MediaSessionCompat(context, "SONOCA") }
            // The explicit type argument picks the `MediaSessionCompat` constructor over the token
            // overload. It also ties this controller to the one shared session.
            single<MediaControllerCompat> { MediaControllerCompat(context, get<MediaSessionCompat>()) }
            single<MusicPlayerController> { MusicPlayerControllerImpl(context, get()) }
            single<MoviePlayerController> { MoviePlayerControllerImpl(context, get()) }
        },
        urlModule(env),
        apiModule(env),
        repositoryModule,
        reactorModule,
    )
}
