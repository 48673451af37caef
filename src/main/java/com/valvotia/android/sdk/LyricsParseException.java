package com.valvotia.android.sdk;

import java.io.IOException;

/**
 * Lyrics data that does not follow its format.
 */
public class LyricsParseException extends IOException {
    public LyricsParseException(String message) {
        super(message);
    }

    public LyricsParseException(Throwable cause) {
        super(cause);
    }
}
