/*
 * Represents a server-side failure whose Type maps numeric codes to named cases, with a message
 * that is set after construction.
 */
package jp.co.ixmevo.watermelon.sonocalib.error

class ServerError(val type: Type) : Throwable() {
    enum class Type(val code: Int? = null) {
        NoMessages(230),

        AlreadyActivatedByOtherUsers(250),

        AlreadyActivatedBySameUser(270),

        // 期限切れ
        Expired(260),

        Invalid(290),

        NotFound(404),

        InternalServerError(500),

        // 503 Service Unavailable
        ServiceUnavailable(503),

        // 550 Invalid Secret Key
        InvalidSecretKey(550),
        Unknown
        ;

        companion object {
            /**
             * Returns the first case whose code equals the input. A null input matches Unknown,
             * the only case without a code, and an unlisted code such as 418 also falls back to
             * Unknown.
             */
            fun from(code: Int?) = values().firstOrNull { it.code == code } ?: Unknown
        }
    }

    private var _message: String? = null

    override val message: String?
        get() = _message

    fun setMessage(message: String) {
        _message = message
    }
}
