package jp.co.ixmevo.watermelon.sonocalib.common.media

/**
 * A MediaMigrator implementation. Has no effect on android. Only required for iOS
 */
class MediaMigratorImpl : MediaMigrator {

    /**
     * Does nothing.
     */
    @Deprecated(message = "Only for iOS")
    override fun migrate() {

    }
}
