/*
 * Pairs a lyric string with a start time and a list of KaraokeSpan entries, each tying a character
 * range of the string to a start and an end time. The string is exposed through CharSequence and a
 * few String-like helpers, while slice, sliceFrom and split return new KaraokeText values whose
 * spans come from KaraokeUtils.shiftSegments and RegexSplitter. Equality and hashing cover the
 * start time, the string and the span list, and spans compare by their four ints.
 */
package com.valvotia.android.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class KaraokeText implements CharSequence {
    /**
     * Shared value with start time 0, no characters and no spans.
     */
    public static final KaraokeText EMPTY = new KaraokeText(0, "", Collections.<KaraokeSpan>emptyList());
    public static final KaraokeText[] EMPTY_ARRAY = new KaraokeText[0];

    private final int startTime;
    private final String text;
    private final List<KaraokeSpan> segments;

    /**
     * Collections.unmodifiableList wraps segmentsList without copying it, so changes the caller
     * makes to that list later still show through getSpans, equals and hashCode.
     */
    public KaraokeText(int startTimeMillis, String text, List<KaraokeSpan> segmentsList) {
        Preconditions.checkNotNull(text, "text characters must not be null");
        Preconditions.checkNotNull(segmentsList, "karaoke list must not be null");
        this.startTime = startTimeMillis;
        this.text = text;
        this.segments = Collections.unmodifiableList(segmentsList);
    }

    public int getStartTime() {
        return this.startTime;
    }

    public int indexOf(int ch, int from) {
        return this.text.indexOf(ch, from);
    }

    public KaraokeText sliceFrom(int start) {
        return this.slice(start, this.length());
    }

    /**
     * equals asks the other object's canEqual(this), so a subclass that overrides canEqual to
     * demand its own type keeps equality symmetric with plain KaraokeText.
     */
    protected boolean canEqual(Object other) {
        return other instanceof KaraokeText;
    }

    /**
     * The regex is compiled on every call; the compiled pattern, the source string, this text and
     * limit are all passed on.
     */
    public KaraokeText[] split(String regex, int limit) {
        return RegexSplitter.splitByPattern(Pattern.compile(regex), regex, this, limit);
    }

    public String substring(int beginIndex, int endIndex) {
        return this.text.substring(beginIndex, endIndex);
    }

    public boolean hasNoText() {
        return this.text.length() == 0;
    }

    /**
     * Bounds are checked against the string length before substring runs; the new value keeps this
     * start time, and its spans come from shiftSegments given the full length, start, end and 0.
     */
    public KaraokeText slice(int start, int end) {
        Preconditions.checkRange(start, end, this.text.length());
        String slicedText = this.substring(start, end);
        ArrayList<KaraokeSpan> slicedSpans = KaraokeUtils.shiftSegments(this.segments, this.text.length(), start, end, 0);
        return new KaraokeText(this.startTime, slicedText, slicedSpans);
    }

    public List<KaraokeSpan> getSpans() {
        return this.segments;
    }

    /**
     * Null, not an exception, when there are no spans; getLastSpan behaves the same.
     */
    public KaraokeSpan getFirstSpan() {
        return this.segments.isEmpty() ? null : this.segments.get(0);
    }

    public KaraokeSpan getLastSpan() {
        return this.segments.isEmpty() ? null : this.segments.get(this.segments.size() - 1);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof KaraokeText)) {
            return false;
        } else {
            KaraokeText other = (KaraokeText) o;
            if (!other.canEqual(this)) {
                return false;
            } else if (this.getStartTime() != other.getStartTime()) {
                return false;
            } else {
                String thisText = this.text;
                String otherText = other.text;
                if (thisText == null) {
                    if (otherText != null) {
                        return false;
                    }
                } else if (!thisText.equals(otherText)) {
                    return false;
                }

                List<KaraokeSpan> thisSegments = this.getSpans();
                List<KaraokeSpan> otherSegments = other.getSpans();
                if (thisSegments == null) {
                    if (otherSegments != null) {
                        return false;
                    }
                } else if (!thisSegments.equals(otherSegments)) {
                    return false;
                }

                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields equals compares, with multiplier 59; for start time 0, an
        // empty string and no spans: 1*59+0 = 59, 59*59+0 = 3481, 3481*59+1 = 205380, since an
        // empty List hashes to 1.
        int result = 1;
        result = result * 59 + this.getStartTime();
        String text = this.text;
        result = result * 59 + (text == null ? 43 : text.hashCode());
        List<KaraokeSpan> segments = this.getSpans();
        result = result * 59 + (segments == null ? 43 : segments.hashCode());
        return result;
    }

    @Override
    public int length() {
        return this.text.length();
    }

    @Override
    public char charAt(int index) {
        return this.text.charAt(index);
    }

    /**
     * Returns only characters, without spans or start time; slice keeps the timing.
     */
    @Override
    public CharSequence subSequence(int start, int end) {
        return this.text.subSequence(start, end);
    }

    @Override
    public String toString() {
        return this.text;
    }

    /**
     * One timed range of the string; as LyricsBuilder fills it, endIndex is startIndex plus the
     * piece length, so the range is half-open.
     */
    public static class KaraokeSpan {
        public final int startIndex;
        public final int endIndex;
        public final int startTime;
        public final int endTime;

        public KaraokeSpan(int startIndex, int endIndex, int startTime, int endTime) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        protected boolean canEqual(Object other) {
            return other instanceof KaraokeSpan;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof KaraokeSpan)) {
                return false;
            } else {
                KaraokeSpan other = (KaraokeSpan) o;
                return !other.canEqual(this) ? false :
                        this.startIndex == other.startIndex && this.endIndex == other.endIndex
                                && this.startTime == other.startTime && this.endTime == other.endTime;
            }
        }

        @Override
        public int hashCode() {
            // Uses all four fields, matching equals, so equal spans and therefore equal span lists
            // hash alike.
            int result = 1;
            result = result * 59 + this.startIndex;
            result = result * 59 + this.endIndex;
            result = result * 59 + this.startTime;
            result = result * 59 + this.endTime;
            return result;
        }

        @Override
        public String toString() {
            // A span over characters 0 to 3 timed 100 to 250 prints as (0,3,100,250).
            return String.format("(%d,%d,%d,%d)", new Object[]{Integer.valueOf(this.startIndex), Integer.valueOf(this.endIndex), Integer.valueOf(this.startTime), Integer.valueOf(this.endTime)});
        }
    }
}
