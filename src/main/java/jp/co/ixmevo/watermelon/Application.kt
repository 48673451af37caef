/*
 * Sets up the process: turns on Firebase analytics and crash reporting, sends Logger output into
 * the Crashlytics log, then starts Koin for a server environment read from a system property. Once
 * Koin runs, it takes repositories and player controllers from the root scope. It gives them
 * platform-bound pieces: download, backup and restore delegates, and launchers for the music and
 * movie playback services. Order matters: FirebaseApp is initialized before any
 * Firebase.crashlytics call, and Koin is started before any root-scope lookup.
 */
package jp.co.ixmevo.watermelon

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import java.util.Locale
import jp.co.ixmevo.watermelon.delegate.BackupDelegateImpl
import jp.co.ixmevo.watermelon.delegate.DownloadDelegateImpl
import jp.co.ixmevo.watermelon.delegate.RestoreDelegateImpl
import jp.co.ixmevo.watermelon.service.MoviePlaybackService
import jp.co.ixmevo.watermelon.service.MusicPlaybackService
import jp.co.ixmevo.watermelon.sonocalib.common.ServiceLauncherImpl
import jp.co.ixmevo.watermelon.sonocalib.common.logger.LogForRelease
import jp.co.ixmevo.watermelon.sonocalib.common.logger.LogWriter
import jp.co.ixmevo.watermelon.sonocalib.common.logger.Logger
import jp.co.ixmevo.watermelon.sonocalib.common.logger.initialize
import jp.co.ixmevo.watermelon.sonocalib.common.player.MoviePlayerController
import jp.co.ixmevo.watermelon.sonocalib.common.player.MoviePlayerControllerImpl
import jp.co.ixmevo.watermelon.sonocalib.common.player.MusicPlayerController
import jp.co.ixmevo.watermelon.sonocalib.common.player.MusicPlayerControllerImpl
import jp.co.ixmevo.watermelon.sonocalib.koin.startKoin
import jp.co.ixmevo.watermelon.sonocalib.module.ServerEnv
import jp.co.ixmevo.watermelon.sonocalib.repository.BackupRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.DownloadRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.RestoreRepository
import org.koin.core.context.stopKoin

@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
class Application : android.app.Application() {
    override fun onCreate() {
        super.onCreate()

        // initAnalytics runs first because it initializes the FirebaseApp that
        // Firebase.crashlytics in initLogger relies on.
        initAnalytics()
        initLogger()

        // Locale.ROOT keeps the upper-casing locale-independent; under a Turkish locale
        // "production" would become "PRODUCTİON" and valueOf would throw IllegalArgumentException.
        // A run may choose another environment with -Dwatermelon.server.env=mock.
        val env: ServerEnv = ServerEnv.valueOf(System.getProperty("watermelon.server.env", "production").uppercase(Locale.ROOT))
        // Every lookup below goes through this Koin instance, so each setter changes whatever
        // object its root scope returns for that type.
        val koin = startKoin(env, applicationContext).koin

        // Delegates
        koin.scopeRegistry.rootScope.get<DownloadRepository>().apply {
            // The application context lives as long as the process, so the delegate can keep it
            // without holding on to any Activity.
            delegate = DownloadDelegateImpl(applicationContext)
        }
        koin.scopeRegistry.rootScope.get<BackupRepository>().apply {
            delegate = BackupDelegateImpl
        }
        koin.scopeRegistry.rootScope.get<RestoreRepository>().apply {
            delegate = RestoreDelegateImpl
        }

        // Playback service launchers
        (koin.scopeRegistry.rootScope.get<MusicPlayerController>() as MusicPlayerControllerImpl).apply {
            serviceLauncher = ServiceLauncherImpl(applicationContext, MusicPlaybackService::class.java)
        }
        (koin.scopeRegistry.rootScope.get<MoviePlayerController>() as MoviePlayerControllerImpl).apply {
            serviceLauncher = ServiceLauncherImpl(applicationContext, MoviePlaybackService::class.java)
        }
    }

    /**
     * Only emulated hosts end an Application (Robolectric does after each test); the next one's
     * onCreate then starts Koin afresh.
     */
    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }

    private fun initAnalytics() {
        // FirebaseInitProvider does this first where the host starts content providers before the
        // Application; then this call returns the app it made.
        FirebaseApp.initializeApp(this)
        // Passing true turns collection on whatever the manifest default is.
        Firebase.analytics.setAnalyticsCollectionEnabled(true)
    }

    private fun initLogger() {
        // Crash reporting is switched on before Logger starts writing messages into it.
        Firebase.crashlytics.setCrashlyticsCollectionEnabled(true)
        Logger.initialize(
            engine = LogForRelease(
                CrashlyticsLogWriter(),
            )
        )
    }


    /**
     * Each message goes into the Crashlytics log, which Crashlytics attaches to the next crash or
     * non-fatal report rather than sending on its own.
     */
    private class CrashlyticsLogWriter : LogWriter {
        override fun log(message: String) {
            Firebase.crashlytics.log(message)
        }
    }
}
