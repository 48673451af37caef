/*
 * Turns the eight-character status codes that the API returns into an IOException that carries
 * both the raw code and a readable message. validateStatus is the single check point: it returns
 * quietly for the OK code and throws for everything else. Callers can then use getStatus() to
 * branch on the exact code.
 */
package com.valvotia.android.sdk;

import java.io.IOException;

public final class ApiStatusException extends IOException {

    public static final String STATUS_ALREADY_EXISTS = "00000112";

    public static final String STATUS_ARTIST_ID = "00000018";

    public static final String STATUS_DATABASE = "00000019";

    public static final String STATUS_DUPLICATE = "00000110";

    public static final String STATUS_LICENSE = "00000003";

    public static final String STATUS_LYRICS_ID = "00000016";

    public static final String STATUS_MAINTENANCE = "00000fff";

    public static final String STATUS_OK = "00000000";

    public static final String STATUS_PARAMETERS = "00000001";

    /**
     * The raw code is kept beside the message so callers can compare it with the STATUS_ constants
     * instead of parsing message text.
     */
    private final String status;

    public ApiStatusException(String status, String message) {
        super(message);
        this.status = status;
    }

    /**
     * Returns normally only when status equals STATUS_OK; every other input, null included, ends
     * in the throw at the bottom.
     */
    static void validateStatus(String status) throws ApiStatusException {
        boolean ok;
        String message;
        if (status == null) {
            ok = false;
            message = "unknown status \"null\"";
        } else if (status.length() != 8) {
            ok = false;
            message = "unknown status \"" + status + "\"";
        } else if (status.equals(STATUS_OK)) {
            ok = true;
            message = "ok";
        } else if (status.equals(STATUS_PARAMETERS)) {
            ok = false;
            message = "request parameters are missing";
        } else if (status.equals(STATUS_LICENSE)) {
            ok = false;
            message = "invalid license code";
        } else if (status.equals(STATUS_LYRICS_ID)) {
            ok = false;
            message = "invalid lyrics id";
        } else if (status.equals(STATUS_ARTIST_ID)) {
            ok = false;
            message = "invalid artist id";
        } else if (status.equals(STATUS_DATABASE)) {
            ok = false;
            message = "database error";
        } else if (status.equals(STATUS_DUPLICATE)) {
            ok = false;
            message = "the same request has been sent";
        } else if (status.equals(STATUS_ALREADY_EXISTS)) {
            ok = false;
            message = "the requested item already exists";
        } else if (status.equals(STATUS_MAINTENANCE)) {
            ok = false;
            message = "the server is under maintenance";
        } else {
            ok = false;
            message = "unknown status \"" + status + "\"";
        }
        if (!ok) {
            throw new ApiStatusException(status, message);
        }
    }

    public String getStatus() {
        return this.status;
    }
}
