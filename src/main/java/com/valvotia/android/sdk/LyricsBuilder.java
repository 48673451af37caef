/*
 * Builds a KaraokeText piece by piece: each append adds characters to a growing string and records
 * a span over them with two times, and build hands over the string, the span list and the start
 * time. While inherit is off, a new span's times are raised to at least the previous span's end
 * time.
 */
package com.valvotia.android.sdk;

import java.util.ArrayList;

public class LyricsBuilder implements CharSequence {
    public static final Marker DEFAULT = new Marker() {};
    public static final Marker SPACE = new Marker() {};
    public static final Marker BREAK = new Marker() {};

    /**
     * Empty pieces seen in a row; reset by any non-empty piece, but not by a null one.
     */
    private int emptyCount = 0;
    private boolean inherit = false;
    private Marker kind;
    private final ArrayList<KaraokeText.KaraokeSpan> spans;
    private final StringBuilder text;
    private int startTime;

    /**
     * With inherit on, or before any span, this is 0, so Math.max in append still lifts negative
     * times to 0: a dt of -5 becomes 0.
     */
    private int lastSpanEnd() {
        return !this.inherit && this.spans.size() > 0 ?
                this.spans.get(this.spans.size() - 1).endTime : 0;
    }

    /**
     * Unlike lastSpanEnd, ignores inherit; null when nothing has been appended.
     */
    public KaraokeText.KaraokeSpan lastSpan() {
        return this.spans.size() > 0 ?
                this.spans.get(this.spans.size() - 1) : null;
    }

    public LyricsBuilder() {
        this.kind = LyricsBuilder.DEFAULT;
        this.spans = new ArrayList<>();
        this.text = new StringBuilder();
        this.startTime = 0;
    }

    public LyricsBuilder setStartTime(int startTime) {
        this.startTime = startTime;
        return this;
    }

    /**
     * Example: after "ab" with a last span (0,2,100,300), append("cd", 250, 400) records
     * (2,4,300,400), since the start time 250 is raised to the previous end 300.
     */
    public LyricsBuilder append(String characters, int dt, int at) {
        if (characters == null)
            return this;
        // Only the first of consecutive empty pieces is recorded
        if (characters.isEmpty()) {
            // Postfix test: the first empty piece sees 0 and is recorded as a zero-length span at
            // the current end of the string.
            if (this.emptyCount++ > 0)
                return this;
        } else {
            this.emptyCount = 0;
        }
        int start = this.text.length();
        int ds = this.lastSpanEnd();
        this.spans.add(new KaraokeText.KaraokeSpan(start, start + characters.length(),
                Math.max(dt, ds), Math.max(at, ds)));
        this.text.append(characters);

        return this;
    }

    public LyricsBuilder setInherit(boolean inherit) {
        this.inherit = inherit;
        return this;
    }

    public KaraokeText build() {
        return new KaraokeText(this.startTime, this.text.toString(), this.spans);
    }

    public LyricsBuilder toggleInherit() {
        return this.setInherit(!this.inherit);
    }

    @Override
    public char charAt(int index) {
        return text.charAt(index);
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return text.subSequence(start, end);
    }

    @Override
    public String toString() {
        return this.text.toString();
    }

    public static interface Marker {
    }
}
