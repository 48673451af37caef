/*
 * Checks that the Koin graph running once Robolectric has created the Application can build each
 * of ten reactor classes. The test starts nothing itself, so the Application must have started
 * Koin before the test body runs.
 */
package jp.co.ixmevo.watermelon

import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.AuthReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.BackupReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.DownloadReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.InformationReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.LyricsReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.RestoreReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.SettingReactor
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KoinGraphTest {
    @Test
    fun theApplicationStartsKoinWithEveryReactorTheUiAsksFor() {
        // GlobalContext.get() throws when no Koin context has been started, so a missing startup
        // fails here before any reactor is looked up.
        val koin = GlobalContext.get()
        // Each class is resolved by its KClass, and a missing or failing definition makes get
        // throw and fail the test. The simple name labels the assertion for a null result.
        listOf(
            ActivationReactor::class, AuthReactor::class, BackupReactor::class, DownloadReactor::class,
            InformationReactor::class, LyricsReactor::class, MediaReactor::class, PlaybackReactor::class,
            RestoreReactor::class, SettingReactor::class,
        ).forEach { assertNotNull(it.simpleName, koin.get<Any>(it)) }
    }
}
