package com.valvotia.android.sdk;

/**
 * Argument checks that throw at once.
 */
final class Preconditions {
    private Preconditions() {}

    static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /** start..end must lie within 0..length, start not after end. */
    static void checkRange(int start, int end, int length) {
        if (start < 0 || end > length || start > end) {
            throw new IndexOutOfBoundsException("start=" + start + ", end=" + end + ", length=" + length);
        }
    }
}
