/*
 * Maps each backup action to a flow of reactions. dispatch adds a leading Loading (not for
 * StandBy), a 100 ms pause per reaction, and turns any upstream error into a final Failure.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.common.ReactorAbst
import jp.co.ixmevo.watermelon.sonocalib.repository.AuthRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.BackupRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

class BackupReactorImpl internal constructor(
    private val backupRepository: BackupRepository,
    private val authRepository: AuthRepository,
    override val reducer: BackupReducer,
) : ReactorAbst<BackupAction, BackupReaction>(), BackupReactor {

    override fun dispatch(action: BackupAction): Flow<BackupReaction> {
        return when (action) {
            is BackupAction.LoadTargets -> loadTargets()
            is BackupAction.Backup -> backup(action.serialCode).debounce(100L)
            is BackupAction.StandBy -> standBy()
        }.onEach {
            // Runs before each reaction reaches the collector.
            delay(100)
        }.catch {
            Napier.e("Catch", it)
            emit(BackupReaction.Failure(it))
        }.onStart {
            if (action !is BackupAction.StandBy) {
                emit(BackupReaction.Loading)
            }
        }
    }

    private fun loadTargets(): Flow<BackupReaction> {
        // A new secret key from the profile cancels the running target lookup.
        return authRepository.userProfile().map { it.secretKey }.flatMapLatest {
            backupRepository.backupTargets(it)
        }.map {
            BackupReaction.DoneLoadTargets(targets = it)
        }
    }

    private fun backup(serialCode: String): Flow<BackupReaction> {
        return backupRepository.backup(serialCode).map {
            // Below 1.0, e.g. 0.4, gives Uploading(0.4); 1.0 or more gives DoneBackup with an
            // empty list.
            if (it < 1.0) {
                BackupReaction.Uploading(progress = it)
            } else {
                BackupReaction.DoneBackup(targets = listOf())
            }
        }
    }

    private fun standBy(): Flow<BackupReaction> {
        return flowOf(BackupReaction.DoneStandBy)
    }
}
