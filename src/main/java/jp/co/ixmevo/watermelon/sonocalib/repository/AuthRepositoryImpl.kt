/*
 * Fetches the user profile from Api and caches it in Preference. The token lookup derives a secret
 * key, maps the response through the top-level UserProfile factory and saves each emitted profile.
 * The other two methods only read or clear the same three preference entries.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import com.soywiz.krypto.sha256
import jp.co.ixmevo.watermelon.sonocalib.common.CryptoForAuth
import jp.co.ixmevo.watermelon.sonocalib.data.Preference
import jp.co.ixmevo.watermelon.sonocalib.data.PreferenceKey
import jp.co.ixmevo.watermelon.sonocalib.data.api.Api
import jp.co.ixmevo.watermelon.sonocalib.data.entity.UserProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class AuthRepositoryImpl(
    private val api: Api,
    private val preference: Preference,
): AuthRepository {
    override fun userProfile(token: String): Flow<UserProfile> {
        // The token is decrypted and SHA-256 hashed; the hex digest is sent as the secret key.
        val secretKey = CryptoForAuth.decrypt(token).sha256().hex
        return api.userProfile(secretKey)
            .map {
                UserProfile(it)
            }.onEach {
                // Saving runs per emission, so nothing is stored unless the flow is collected.
                saveUserProfile(it)
            }
    }

    override fun userProfile(): Flow<UserProfile> {
        // The preferences are read when this method is called, not when the flow is collected.
        return flowOf(loadUserProfile())
    }

    override fun deleteUserProfile(): Flow<Unit> {
        // Removal is eager; the flow only signals completion.
        removeUserProfile()
        return flowOf(Unit)
    }

    private fun saveUserProfile(profile: UserProfile) {
        preference.secretKey = profile.secretKey
        preference.userName = profile.name
        preference.userIcon = profile.icon
    }

    private fun loadUserProfile(): UserProfile {
        return UserProfile(
            secretKey = preference.secretKey,
            name = preference.userName,
            icon = preference.userIcon
        )
    }

    private fun removeUserProfile() {
        preference.remove(PreferenceKey.SecretKey)
        preference.remove(PreferenceKey.UserName)
        preference.remove(PreferenceKey.UserIcon)
    }
}

internal fun UserProfile(
    from: Api.UserProfileResponse
): UserProfile {
    val secretKey = from.secretKey
    // The name is mail if non-empty, else a non-empty Twitter name, else a non-empty Facebook
    // name, else an empty string.
    val name =  if (from.mail.isNotEmpty()) {
        from.mail
    } else if (!from.twitterName.isNullOrEmpty()) {
        from.twitterName!!
    } else if (!from.facebookName.isNullOrEmpty()) {
        from.facebookName!!
    } else {
        ""
    }
    val icon = from.image
    return UserProfile(
        secretKey = secretKey,
        name = name,
        icon = icon
    )
}
