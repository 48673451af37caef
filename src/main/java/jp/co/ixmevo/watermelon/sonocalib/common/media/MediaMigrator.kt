package jp.co.ixmevo.watermelon.sonocalib.common.media

/**
 * A media migrator.
 */
interface MediaMigrator {

    /**
     * Migrates the media.
     */
    fun migrate()
}
