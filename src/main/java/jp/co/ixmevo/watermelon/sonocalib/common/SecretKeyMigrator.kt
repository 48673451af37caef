/*
 * Contract for checking whether stored key data needs moving, then moving it.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

interface SecretKeyMigrator {
    val shouldMigrate: Boolean
    fun migrate()
}
