/*
 * Copies the uuid and secret key from an encrypted JSON file under the library directory into
 * Preference, then deletes that file. shouldMigrate only checks that the file exists, so it
 * becomes false once migrate has run to the end. migrate rechecks existence and returns early, so
 * it can be called without checking first.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

import io.ktor.utils.io.core.use
import jp.co.ixmevo.watermelon.sonocalib.common.filesystem.FileSystem
import jp.co.ixmevo.watermelon.sonocalib.data.Preference
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

@ExperimentalSerializationApi
class SecretKeyMigratorImpl(
    private val fileSystem: FileSystem,
    private val preference: Preference
): SecretKeyMigrator {
    private val secretKeyFilePath by lazy {
        "${fileSystem.libraryDir}/pref"
    }

    override val shouldMigrate: Boolean
        get() {
            return fileSystem.exists(secretKeyFilePath)
        }

    override fun migrate() {
        if (fileSystem.exists(secretKeyFilePath).not())
            return

        fileSystem.fileReader(secretKeyFilePath).use { fileReader ->
            val data = fileReader.read()
            // A null read copies nothing, but the file is still deleted below.
            if (data != null) {
                val json = CryptoForPreference.decrypt(data).decodeToString()
                val secretKey = Json.decodeFromString<SecretKey>(json)
                // Empty values, including keys absent from the JSON because of the empty defaults,
                // leave the stored preference unchanged.
                if (secretKey.uuid.isNotEmpty())
                    preference.uuid = secretKey.uuid

                if (secretKey.secretKey.isNotEmpty())
                    preference.secretKey = secretKey.secretKey
            }
        }
        fileSystem.deleteFile(secretKeyFilePath)
    }

    @Serializable
    private data class SecretKey(
        val uuid: String = "",
        @SerialName("secret_key")
        val secretKey: String = "",
        @SerialName("latest_date")
        val latestDate: Long = 0,
    )
}
