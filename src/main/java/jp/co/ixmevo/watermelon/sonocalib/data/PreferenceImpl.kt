/*
 * Backs Preference with an injected Android SharedPreferences and picks the storage call from the
 * runtime type of the value on put, or of the default on get. Strings may be encrypted to hex,
 * dates become UTC epoch milliseconds in a Long, enums are kept by name, and ints and booleans are
 * stored directly. Writes use apply, so put and remove return before the data reaches disk.
 */
package jp.co.ixmevo.watermelon.sonocalib.data

import android.content.SharedPreferences
import com.soywiz.krypto.encoding.hex
import jp.co.ixmevo.watermelon.sonocalib.common.CryptoForPreference
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PreferenceImpl : Preference, KoinComponent {

    /**
     * Resolved lazily through Koin on first use, so a SharedPreferences binding must be registered
     * before any property is read or written.
     */
    private val sharedPreferences: SharedPreferences by inject()

    /**
     * Any type other than String, Int, LocalDateTime, Boolean or EnumPlus throws
     * IllegalArgumentException before apply, so nothing is written; encrypted matters only for
     * Strings.
     */
    override fun <T> put(key: PreferenceKey, value: T, encrypted: Boolean) {
        sharedPreferences.edit().also {
            when (value) {
                is String -> if (encrypted)
                    it.putString(key.key, CryptoForPreference.encrypt(value.toByteArray()).hex)
                else
                    it.putString(key.key, value)
                is Int -> it.putInt(key.key, value)
                is LocalDateTime -> it.putLong(key.key, value.toInstant(TimeZone.UTC).toEpochMilliseconds())
                is Boolean -> it.putBoolean(key.key, value)
                is EnumPlus -> it.putString(key.key, value.name)
                else -> throw IllegalArgumentException()
            }
        }.apply()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: PreferenceKey, default: T, encrypted: Boolean): T {
        return (when (default) {
            is String -> when (encrypted) {
                // Missing or empty values skip decryption; otherwise the stored hex is decrypted
                // and decoded as UTF-8.
                true -> (sharedPreferences.getString(key.key, default) ?: "").let { if (it.isNotEmpty()) CryptoForPreference.decrypt(it).decodeToString() else it }
                false -> sharedPreferences.getString(key.key, default)
            }
            is Int -> sharedPreferences.getInt(key.key, default)
            is LocalDateTime -> when (val date = sharedPreferences.getLong(key.key, -1L)) {
                in Long.MIN_VALUE until 0L -> default
                else -> Instant.fromEpochMilliseconds(date).toLocalDateTime(TimeZone.UTC)
            }
            is Boolean -> sharedPreferences.getBoolean(key.key, default)
            is EnumPlus -> default.of<T>(sharedPreferences.getString(key.key, default.name)!!)
            else -> sharedPreferences.all.getValue(key.key) ?: default
        }) as T
    }

    /**
     * Clears the key whatever type or encryption was used to write it.
     */
    override fun remove(key: PreferenceKey) = sharedPreferences.edit().also {
        it.remove(key.key)
    }.apply()
}
