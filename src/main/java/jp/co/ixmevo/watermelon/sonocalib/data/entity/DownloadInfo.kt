/*
 * Holds download metadata, buildable from an API response.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.entity

import jp.co.ixmevo.watermelon.sonocalib.data.api.Api

data class DownloadInfo(
    val hash: String = "",
    val size: Long = 0,
    val encryptVersion: EncryptVersion = EncryptVersion.NONE,
    val canDownload: Boolean = false
) {

    /**
     * encryptVersion is used as an ordinal (0 NONE, 2 AES; out of range throws); canDownload is
     * true only for 1.
     */
    constructor(from: Api.DownloadInfoResponse): this(
        from.hash,
        from.size,
        EncryptVersion.values()[from.encryptVersion],
        from.canDownload == 1
    )

    //データの暗号化を行っているかどうか
    enum class EncryptVersion {
        //暗号化していない
        NONE,
        //IFC暗号を使用
        IFC,
        //AES暗号を使用
        AES
    }
}
