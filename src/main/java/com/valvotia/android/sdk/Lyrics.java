/*
 * Builds a per-script view of a Song's lyrics. It keeps the original lines and adds the
 * translation or romanization lines only when their line counts match the original. fromSong
 * decides which scripts exist, and ScriptLines.fromLines turns one KaraokeText into its lines,
 * Type, blank flag and last text position. The query methods read from the EnumMap this produces,
 * and they fall back to ORIGINAL or UNSPECIFIED when a script is absent.
 */
package com.valvotia.android.sdk;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Lyrics {

    /**
     * This fixed order differs from the enum declaration order, and getScriptOrder returns it
     * wrapped so callers cannot change it.
     */
    private static final Lyrics.Script[] scriptOrder = {Lyrics.Script.ROMANIZATION, Lyrics.Script.ORIGINAL, Lyrics.Script.TRANSLATION};

    private final Song song;

    private final Map<Lyrics.Script, Lyrics.ScriptLines> linesByScript;

    private Lyrics(Song song, Map<Lyrics.Script, Lyrics.ScriptLines> map) {
        this.song = song;
        this.linesByScript = map;
    }

    /**
     * Returns null when the original script is missing or its type is UNSPECIFIED; for example,
     * with 10 original lines a 9-line translation is dropped and logged, and a 10-line translation
     * is kept.
     */
    static Lyrics fromSong(Song song) {
        Lyrics.ScriptLines originalLines = Lyrics.ScriptLines.fromLines(song.original);
        if (originalLines == null) {
            return null;
        }
        EnumMap enumMap = new EnumMap<>(Lyrics.Script.class);
        enumMap.put(Lyrics.Script.ORIGINAL, originalLines);
        Lyrics.ScriptLines translationLines = Lyrics.ScriptLines.fromLines(song.translation);
        if (translationLines != null && translationLines.lines.length == originalLines.lines.length) {
            enumMap.put(Lyrics.Script.TRANSLATION, translationLines);
        }
        if (translationLines != null && translationLines.lines.length != originalLines.lines.length) {
            Logger2.debug("translation has %d lines but the original has %d lines", Logger2.packArgs(Integer.valueOf(translationLines.lines.length), Integer.valueOf(originalLines.lines.length)));
        }
        Lyrics.ScriptLines romanizationLines = Lyrics.ScriptLines.fromLines(song.romanization);
        if (romanizationLines != null && romanizationLines.lines.length == originalLines.lines.length) {
            enumMap.put(Lyrics.Script.ROMANIZATION, romanizationLines);
        }
        if (romanizationLines != null && romanizationLines.lines.length != originalLines.lines.length) {
            Logger2.debug("romanization has %d lines but the original has %d lines", Logger2.packArgs(Integer.valueOf(romanizationLines.lines.length), Integer.valueOf(originalLines.lines.length)));
        }
        return new Lyrics(song, enumMap);
    }

    static List<Lyrics.Script> getScriptOrder() {
        return Collections.unmodifiableList(Arrays.asList(scriptOrder));
    }

    Lyrics.ScriptLines getLines(Lyrics.Script script) {
        return this.linesByScript.get(script);
    }

    /**
     * Returns null for a negative index or one at or past the original line count, and otherwise
     * reads the timing from that original line.
     */
    TimeRange getTimeRange(int i) {
        Lyrics.ScriptLines lines = getLines(Lyrics.Script.ORIGINAL);
        if (lines == null || i < 0 || lines.lines.length <= i) {
            return null;
        }
        return TimeRange.fromText(lines.lines[i]);
    }

    /**
     * Returns 0 instead of throwing when no original lines are present.
     */
    public int getNumberOfLines() {
        Lyrics.ScriptLines lines = getLines(Lyrics.Script.ORIGINAL);
        return lines == null ? 0 : lines.lines.length;
    }

    /**
     * Returns the EnumMap's live key set, which iterates in enum order (ORIGINAL, TRANSLATION,
     * ROMANIZATION), not in scriptOrder.
     */
    public Set<Lyrics.Script> getScripts() {
        return this.linesByScript.keySet();
    }

    public Song getSong() {
        return this.song;
    }

    public Lyrics.Type getType() {
        Lyrics.ScriptLines lines = getLines(Lyrics.Script.ORIGINAL);
        return lines == null ? Lyrics.Type.UNSPECIFIED : lines.type;
    }

    /**
     * Reports UNSPECIFIED for any script that fromSong left out, so this never returns null.
     */
    public Lyrics.Type getType(Lyrics.Script script) {
        if (this.linesByScript.containsKey(script)) {
            return this.linesByScript.get(script).type;
        }
        return Lyrics.Type.UNSPECIFIED;
    }

    public boolean hasScript(Lyrics.Script script) {
        return this.linesByScript.containsKey(script);
    }

    public enum Script {
        ORIGINAL,
        TRANSLATION,
        ROMANIZATION
    }

    static final class ScriptLines {

        final Lyrics.Type type;

        final KaraokeText[] lines;

        final boolean timed;

        final int offset;

        ScriptLines(Lyrics.Type type, KaraokeText[] lines, boolean timed, int offset) {
            this.type = type;
            this.lines = lines;
            this.timed = timed;
            this.offset = offset;
        }

        /**
         * A null input or a start-time type that resolves to UNSPECIFIED yields null, which
         * fromSong reads as "script absent".
         */
        static Lyrics.ScriptLines fromLines(KaraokeText karaokeText) {
            if (karaokeText == null) {
                return null;
            }
            Lyrics.Type type = Lyrics.Type.from(karaokeText.getStartTime());
            if (type.equals(Lyrics.Type.UNSPECIFIED)) {
                return null;
            }
            return new Lyrics.ScriptLines(type, karaokeText.split(TextUtils.NEWLINE, -1), LyricsUtils.isBlank(karaokeText), LyricsUtils.findLastTextPosition(karaokeText));
        }
    }

    /**
     * value holds the numeric code; only LINE and WORD are animatable, with durations 100 and 10,
     * while the non-animatable types carry -1.
     */
    public enum Type {
        UNSPECIFIED(-1, false, -1),
        TEXT(1, false, -1),
        LINE(2, true, 100),
        WORD(3, true, 10);

        public final boolean isAnimatable;

        public final int value;

        final long duration;

        private Type(int value, boolean isAnimatable, long duration) {
            this.value = value;
            this.isAnimatable = isAnimatable;
            this.duration = duration;
        }

        /**
         * Maps 1 to TEXT, 2 to LINE and 3 to WORD; any other number, such as 0 or -1, gives
         * UNSPECIFIED.
         */
        public static Lyrics.Type from(int i) {
            if (i != 1) {
                if (i != 2) {
                    return i != 3 ? UNSPECIFIED : WORD;
                }
                return LINE;
            }
            return TEXT;
        }

        /**
         * The string is parsed with -1 as the fallback and then goes through from(int), so a
         * fallback of -1 ends as UNSPECIFIED.
         */
        public static Lyrics.Type from(String str) {
            return from(TextUtils.parseIntOrDefault(str, -1));
        }
    }
}
