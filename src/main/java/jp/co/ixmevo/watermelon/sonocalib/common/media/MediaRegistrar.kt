package jp.co.ixmevo.watermelon.sonocalib.common.media

import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo

/**
 * A media registrar.
 */
interface MediaRegistrar {

    /**
     * Registers a MediaInfo.
     *
     * @param mediaInfo The MediaInfo to register.
     * @param folderPath The folder path to register it in.
     */
    suspend fun register(mediaInfo: MediaInfo, folderPath: String): String?
}
