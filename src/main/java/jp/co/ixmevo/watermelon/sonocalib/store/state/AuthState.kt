/*
 * Immutable AppState for authentication: a loading flag, the user profile and the last error.
 */
package jp.co.ixmevo.watermelon.sonocalib.store.state

import jp.co.ixmevo.watermelon.sonocalib.data.entity.UserProfile
import jp.co.ixmevo.watermelon.sonocalib.store.AppState

data class AuthState(
    val isLoading: Boolean = false,
    val userProfile: UserProfile = UserProfile(),
    val error: Throwable? = null
) : AppState {
    companion object {
        /**
         * The profile comes from UserProfile's no-argument constructor, so userProfile is never
         * null.
         */
        fun default() = AuthState()
    }
}
