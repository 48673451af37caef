package com.valvotia.android.sdk;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The character sets the SDK reads and writes text with.
 */
final class CachePolicy {
    private CachePolicy() {}

    /** For response bodies that name no charset. */
    static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
    /** For lyrics data decoded from Base64. */
    static final Charset CHARSET = StandardCharsets.UTF_8;
    /** Sent as Accept-Charset. */
    static final Charset DEFAULT = StandardCharsets.UTF_8;
}
