package com.valvotia.android.sdk;

/**
 * A half-open span of playback time in milliseconds: start inclusive, end exclusive.
 */
final class TimeRange {
    static final TimeRange EMPTY = new TimeRange(0, 0);

    final int start;
    final int end;

    private TimeRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    static TimeRange of(int start, int end) {
        return new TimeRange(start, end);
    }

    /** From the first span's start to the last span's end; EMPTY for text without spans. */
    static TimeRange fromText(KaraokeText text) {
        KaraokeText.KaraokeSpan first = text.getFirstSpan();
        KaraokeText.KaraokeSpan last = text.getLastSpan();
        if (first == null || last == null) {
            return EMPTY;
        }
        return of(first.startTime, last.endTime);
    }
}
