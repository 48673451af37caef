/*
 * Registers the library's repositories and their helpers as Koin singletons, each binding an
 * interface to one implementation class. Koin builds each instance once, when it is first
 * requested, and every later request for that type returns the same object. Every constructor
 * argument comes from get(), which Koin resolves by the parameter's type at build time. Because of
 * that, the order of the declarations here does not matter.
 */
package jp.co.ixmevo.watermelon.sonocalib.module

import jp.co.ixmevo.watermelon.sonocalib.common.download.DownloadExecutor
import jp.co.ixmevo.watermelon.sonocalib.data.Preference
import jp.co.ixmevo.watermelon.sonocalib.data.PreferenceImpl
import jp.co.ixmevo.watermelon.sonocalib.repository.ActivationRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.ActivationRepositoryImpl
import jp.co.ixmevo.watermelon.sonocalib.repository.AuthRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.AuthRepositoryImpl
import jp.co.ixmevo.watermelon.sonocalib.repository.BackupRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.BackupRepositoryImpl
import jp.co.ixmevo.watermelon.sonocalib.repository.DownloadRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.DownloadRepositoryImpl
import jp.co.ixmevo.watermelon.sonocalib.repository.HelloRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.HelloRepositoryImpl
import jp.co.ixmevo.watermelon.sonocalib.repository.InformationRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.InformationRepositoryImpl
import jp.co.ixmevo.watermelon.sonocalib.repository.LyricsRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.LyricsRepositoryImpl
import jp.co.ixmevo.watermelon.sonocalib.repository.MediaRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.MediaRepositoryImpl
import jp.co.ixmevo.watermelon.sonocalib.repository.RestoreRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.RestoreRepositoryImpl
import jp.co.ixmevo.watermelon.sonocalib.repository.SettingRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.SettingRepositoryImpl
import org.koin.dsl.module

/**
 * Koin must be started with this module before any of these types is requested. If a needed type
 * has no definition, get() throws when the dependent singleton is first built, not when the module
 * is loaded.
 */
val repositoryModule = module {
    // PreferenceImpl takes no arguments, so this singleton does not depend on anything else in the
    // container.
    single<Preference> { PreferenceImpl() }
    single<HelloRepository> { HelloRepositoryImpl(get()) }
    single<AuthRepository> { AuthRepositoryImpl(get(), get()) }
    single<ActivationRepository> { ActivationRepositoryImpl(get()) }
    // Named arguments tie each resolved value to its parameter, so reordering the constructor's
    // parameters needs no change here.
    single<DownloadRepository> {
        DownloadRepositoryImpl(
            api = get(),
            fileSystem = get(),
            preference = get(),
            executor = get()
        )
    }
    single<SettingRepository> { SettingRepositoryImpl(get()) }
    single<MediaRepository> {
        MediaRepositoryImpl(
            mediaRetriever = get(),
            mediaModifier = get(),
            mediaSynchronizer = get(),
            mediaMigrator = get()
        )
    }
    single<LyricsRepository> { LyricsRepositoryImpl(get()) }
    single<InformationRepository> { InformationRepositoryImpl(get()) }
    single<BackupRepository> { BackupRepositoryImpl(get(), get()) }
    single<RestoreRepository> {
        RestoreRepositoryImpl(
            api = get(),
            fileSystem = get(),
            executor = get()
        )
    }
    // This has no interface type, so it is bound under DownloadExecutor itself, and its three
    // arguments are resolved by type like the others.
    single { DownloadExecutor(get(), get(), get()) }
}
