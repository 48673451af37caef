/*
 * Converts lyrics from plain text, JSON, a binary sync format and XML into KaraokeText, which is
 * text plus timed spans over character ranges. It also converts back to JSON or to a compact span
 * string. The timed parsers build text and spans together, so span indices point into the final
 * text. Between lines they add a separate newline span whose start and end times are equal.
 * Failures from the JSON, XML and binary readers are reported as LyricsParseException, and
 * encodeSpans and decodeSpans form a matching pair over a semicolon-separated hex encoding.
 */
package com.valvotia.android.sdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParserException;

import com.valvotia.android.sdk.KaraokeText.KaraokeSpan;

/**
 * Parses lyrics from different formats.
 */
public final class LyricsParser {

    private LyricsParser() {}

    /**
     * Parse plain text.
     * @param source Source data to be parsed.
     * @return Parsed plain text.
     */
    public static KaraokeText parsePlainText(final String source)
            throws LyricsParseException {
        if (ObjectUtils.isNull(source)) {
            throw new LyricsParseException("null");
        }

        // Carriage returns are stripped so CRLF input yields single newline breaks; plain text has
        // no timing, so the span list is empty.
        return new KaraokeText(1,
                source.replaceAll("\\r", ""), Collections.<KaraokeSpan>emptyList());
    }

    /**
     * Parse JSON format.<br/>
     * The string must hold a single JSON Object.
     * @param source Source data to be parsed.
     * @param lastLineLength End time of the last line.
     * @return Parsed text from JSON format.
     */
    public static KaraokeText parseJsonString(final String source, final int lastLineLength)
            throws LyricsParseException {
        try {
            // Null input gives null and an empty string gives EMPTY instead of an exception. A
            // top-level value that is not an object fails the cast and becomes
            // LyricsParseException.
            if (ObjectUtils.isNull(source)) {
                return null;
            }

            if (source.isEmpty()) {
                return KaraokeText.EMPTY;
            }

            final JSONTokener tokener = new JSONTokener(source);
            return parseJsonObject((JSONObject) tokener.nextValue(), lastLineLength);
        } catch (final ClassCastException e) {
            throw new LyricsParseException(e);
        } catch (final JSONException e) {
            throw new LyricsParseException(e);
        }
    }

    /**
     * Reads the "type" field as the start time, then the words of each entry in "lines"; entries
     * that are not objects contribute no words.
     */
    public static KaraokeText parseJsonObject(final JSONObject source, final int lastLineLength)
            throws LyricsParseException {
        if (source == null) {
            return null;
        }

        if (source.length() == 0) {
            return KaraokeText.EMPTY;
        }

        try {
            final LyricsBuilder builder = new LyricsBuilder().toggleInherit();
            builder.setStartTime(source.optInt("type", 0));
            final JSONArray lines = source.optJSONArray("lines");

            if (ObjectUtils.notNull(lines)) {
                final int linesCount = lines.length();

                for (int i = 0; i < linesCount; ++i) {
                    final JSONObject lineItem = lines.optJSONObject(i);
                    if (ObjectUtils.notNull(lineItem)) {
                        final JSONArray words = lineItem.optJSONArray("words");

                        if (ObjectUtils.notNull(words)) {
                            final int wordsCount = words.length();
                            final JSONObject firstWord = words.optJSONObject(0);
                            // A line holding one word without start and end is timed by the line
                            // itself. It runs from its own time to the next line's time, or to
                            // lastLineLength (negatives become 0) for the last line. For example,
                            // line times 1000 and 4000 give a span from 1000 to 4000.
                            final boolean isSingleWord = wordsCount == 1
                                    && firstWord != null
                                    && !firstWord.has("start")
                                    && !firstWord.has("end");
                            if (isSingleWord) {
                                final int timeBegin = lineItem.optInt("time");
                                final int timeEnd;

                                if (i < linesCount - 1) {
                                    final JSONObject nextLine = lines.optJSONObject(i + 1);
                                    timeEnd = (nextLine != null ? nextLine.optInt("time") : 0);
                                } else {
                                    timeEnd = Math.max(0, lastLineLength);
                                }

                                builder.append(words.getJSONObject(0).optString("string"),
                                        timeBegin, timeEnd);
                            } else {
                                // Otherwise each word carries its own start and end; missing
                                // fields become 0 through optInt.
                                for (int j = 0; j < wordsCount; ++j) {
                                    final JSONObject wordItem = words.optJSONObject(j);
                                    if (ObjectUtils.notNull(wordItem)) {
                                        builder.append(
                                                wordItem.optString("string"),
                                                wordItem.optInt("start"),
                                                wordItem.optInt("end"));
                                    }
                                }
                            }
                        }
                    }

                    // Each line but the last is followed by a newline span of zero duration at the
                    // previous span's end time. When nothing has been appended yet, no newline is
                    // added, so leading lines without words produce no breaks.
                    if (i != linesCount - 1) {
                        // line break
                        final KaraokeSpan span = builder.lastSpan();
                        if (ObjectUtils.notNull(span)) {
                            builder.append(TextUtils.NEWLINE, span.endTime, span.endTime);
                        }
                    }
                }
            }

            return builder.build();
        } catch (final ClassCastException e) {
            throw new LyricsParseException(e);
        } catch (final JSONException e) {
            throw new LyricsParseException(e);
        }
    }

    /**
     * Parse binary format data.
     * @param source Source data to be parsed.
     * @return Parsed text from binary format.
     */
    public static KaraokeText parseBinary(final byte[] source)
            throws LyricsParseException {
        return parseBinaryData(source, -1);
    }

    /**
     * Parse binary format data.
     *
     * @param source
     *            Source data to be parsed.
     * @param lastLineEnd
     *            End time of the last line; negative for no limit.
     * @return Parsed text from binary format.
     */
    public static KaraokeText parseBinaryData(final byte[] source, final int lastLineEnd)
            throws LyricsParseException {
        // A non-zero return from parseSyncData is treated as invalid data.
        final SyncDataParser parser = new SyncDataParser();

        if (parser.parseSyncData(source) != 0) {
            throw new LyricsParseException("invalid data");
        }

        final String[] srcLines = parser.getLines();
        final int[] srcTimes = parser.getTimes();

        assert (srcLines.length == srcTimes.length);

        // Uses the shorter array, so the loop stays in bounds when assertions are disabled and the
        // lengths differ.
        final int lineCount = Math.min(srcLines.length, srcTimes.length);
        final List<KaraokeSpan> spans = new ArrayList<KaraokeSpan>(lineCount);
        // A negative lastLineEnd means the last line has no end, so Integer.MAX_VALUE is used.
        final int lastLineLength = (lastLineEnd < 0 ? Integer.MAX_VALUE : lastLineEnd);
        int startIndex = 0;

        for (int i = 0; i < lineCount; ++i) {
            final boolean lastItem = (i == lineCount - 1);
            final int nextTime;
            final int endIndex = startIndex + srcLines[i].length();

            if (lastItem) {
                nextTime = lastLineLength;
            } else {
                nextTime = srcTimes[i + 1];
            }

            // Each line runs until the next line's time. For example, lines "ab" and "c" at 0 and
            // 900 give a span [0,2) from 0 to 900, a newline span [2,3) at 900, and a span [3,4)
            // from 900 to the last line end.
            spans.add(new KaraokeSpan(startIndex, endIndex, srcTimes[i], nextTime));

            if (!lastItem) {
                // line break
                startIndex = endIndex + 1; // for linebreak
                spans.add(new KaraokeSpan(
                        endIndex, startIndex,
                        srcTimes[i + 1], srcTimes[i + 1]));
            } else {
                startIndex = endIndex;
            }
        }

        // Joining with '\n' matches the one character per break that the index arithmetic
        // reserved.
        return new KaraokeText(2, TextUtils.join('\n', srcLines), spans);
    }

    private static final char[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f',
    };
    /**
     * Writes hex digits least significant first, then ';'. For example, 26 (0x1a) becomes "a1;",
     * and readHexValue reads the digits in the same order.
     */
    private static void appendHex(final StringBuilder dest, int value) {
        if (value == 0) {
            dest.append("0;");
        } else if (value > 0) {
            for (; value != 0; value >>>= 4) {
                dest.append(HEX_DIGITS[value & 0xF]);
            }
            dest.append(';');
        }
    }

    /**
     * Writes four values per span, in the order decodeSpans reads them back; null or empty input
     * gives an empty string.
     */
    public static String encodeSpans(final List<KaraokeSpan> source) {
        if (ObjectUtils.isEmpty(source)) {
            return "";
        }

        final StringBuilder dest = new StringBuilder();

        for (final KaraokeSpan span : source) {
            appendHex(dest, span.startIndex);
            appendHex(dest, span.endIndex);
            appendHex(dest, span.startTime);
            appendHex(dest, span.endTime);
        }

        return dest.toString();
    }

    /**
     * Mirrors parseJsonObject. It splits on newlines with limit -1, so trailing empty lines are
     * kept, and writes each span of a line as a word.
     */
    public static JSONObject toJsonObject(final KaraokeText source) {
        if (source == null) {
            return null;
        }

        try {
            final JSONObject ret = new JSONObject();
            ret.put("type", source.getStartTime());

            final JSONArray linesArray = new JSONArray();
            final KaraokeText[] lines = source.split("\n", -1);
            int linesIndex = 0;

            for (final KaraokeText line : lines) {
                final JSONObject lineItem = new JSONObject();
                final JSONArray jWords = new JSONArray();

                final List<KaraokeSpan> lineSpans = line.getSpans();
                // A line without spans becomes one word whose start and end equal the previous
                // line's last end, or 0 for the first line. This guarantees a first word for the
                // "time" lookup below.
                if (lineSpans.isEmpty()) {
                    final JSONObject wordItem = new JSONObject();
                    int prevTime = 0;

                    if (linesIndex > 0) {
                        final JSONArray jLastWords = linesArray.getJSONObject(linesIndex - 1).
                                getJSONArray("words");
                        final JSONObject lastWordItem = jLastWords.getJSONObject(jLastWords.length() - 1);
                        prevTime = lastWordItem.getInt("end");
                    }

                    wordItem.put("string", line.toString()).
                        put("start", prevTime).
                        put("end", prevTime);
                    jWords.put(wordItem);
                } else {
                    for (final KaraokeSpan span : lineSpans) {
                        final JSONObject wordItem = new JSONObject();
                        wordItem.put("string", line.substring(span.startIndex, span.endIndex)).
                            put("start", span.startTime).
                            put("end", span.endTime);
                        jWords.put(wordItem);
                    }
                }

                lineItem.put("words", jWords);
                // A line's time is its first word's start.
                lineItem.put("time", ((JSONObject) jWords.get(0)).getInt("start"));

                linesArray.put(lineItem);
                ++linesIndex;
            }

            ret.put("lines", linesArray);
            return ret;
        } catch (final JSONException e) {
            // JSONException is checked; sneakyThrow rethrows it unchanged, so this method need not
            // declare it.
            throw LyricsParser.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Builds text and spans while the stream is read. Word text is appended with its start index
     * noted, and a closing word element adds a span with the latest starttime and endtime values.
     * A closing line element may insert a newline span.
     */
    private static class XmlLyricsHandler extends XmlStreamParser {

        private final StringBuilder text = new StringBuilder();
        private final List<KaraokeSpan> spans = new ArrayList<KaraokeSpan>();
        private int lineNumber = 0;
        private int currentLine = 0;
        private int wordStart = 0;
        private int wordEnd = 0;
        private int startTime = 0;
        private int endTime = 0;

        private void addSpan() {
            final KaraokeSpan span =
                    new KaraokeSpan(wordStart, wordEnd, startTime, endTime);
            spans.add(span);
        }

        @Override
        protected boolean onStartElement(final String name) throws IOException {
            if ("wordstring".equals(name)) {
                // Records where this word's text will begin in the accumulated text.
                wordStart = text.length();
            } else {
                return false;
            }

            return true;
        }

        @Override
        protected boolean onText(final String name, final String value)
                throws IOException {
            if ("starttime".equals(name)) {
                startTime = TextUtils.parseIntOrZero(value);
            } else if ("endtime".equals(name)) {
                endTime = TextUtils.parseIntOrZero(value);
            } else if ("wordstring".equals(name)) {
                text.append(value);
            } else if ("linenum".equals(name)) {
                lineNumber = TextUtils.parseIntOrZero(value);
            } else {
                return false;
            }

            return true;
        }

        @Override
        protected boolean onEndElement(final String name) throws IOException {
            if ("line".equals(name)) {
                // A newline is added only while currentLine is below lineNumber - 1, where
                // lineNumber is the last linenum value read. For example, with lineNumber 3 the
                // line ends at currentLine 0 and 1 add one and the one at 2 does not.
                if (currentLine < (lineNumber - 1)) {
                    wordStart = text.length();
                    text.append('\n');
                    wordEnd = text.length();
                    // The newline span has zero duration at the previous word's end time.
                    startTime = endTime;
                    addSpan();
                }

                currentLine = currentLine + 1;
            } else if ("word".equals(name)) {
                wordEnd = text.length();
                addSpan();
            } else {
                return false;
            }

            return true;
        }

    }

    /**
     * Parse XML objects.
     * @param source Source data to be parsed.
     * @return Parsed text.
     */
    public static KaraokeText parseXml(final String source)
            throws LyricsParseException {
        final XmlLyricsHandler parser = new XmlLyricsHandler();
        try {
            parser.parseString(source);
            final String lyricsText = parser.text.toString();
            // The text and the spans come from the same handler, so the span indices match this
            // string.
            return new KaraokeText(3, lyricsText, parser.spans);
        } catch (final XmlPullParserException e) {
            throw new LyricsParseException(e);
        } catch (final IOException e) {
            throw new LyricsParseException(e);
        } catch (final NullPointerException e) {
            // A NullPointerException during parsing is also reported as LyricsParseException.
            throw new LyricsParseException(e);
        }
    }

    /**
     * Returns the value and the index after its ';'. Any other character, or reaching the end,
     * returns -1 and the string length, which stops decodeSpans. For example, "a1;" gives 10 + (1
     * << 4) = 26, and a bare ";" gives 0.
     */
    private static int[] readHexValue(final String source, int start) {
        final int end = source.length();
        int value = 0;
        int digit = 0;
        int shift = 0;

        for (; start < end; ++start) {
            char ch = source.charAt(start);

            if (ch == ';') {
                return new int[] { value, start + 1 };
            }

            if (ch >= '0' && ch <= '9') {
                digit = ch - '0';
            } else if (ch >= 'a' && ch <= 'f') {
                digit = ch - 'a' + 10;
            } else {
                break;
            }

            // digits are stored least significant first
            value += digit << shift;
            shift += 4;
        }

        return new int[] { -1, end };
    }

    public static List<KaraokeSpan> decodeSpans(final String source) {
        if (ObjectUtils.isEmpty(source)) {
            return Collections.emptyList();
        }

        final List<KaraokeSpan> dest = new ArrayList<KaraokeSpan>();

        // Decodes four values per span; an invalid or incomplete group ends decoding and keeps the
        // spans already read.
        for (int i = 0, length = source.length(); i < length;) {
            final int[] startIndexAndOffset = readHexValue(source, i);
            final int startIndex = startIndexAndOffset[0];
            if (startIndex < 0) {
                break;
            }

            final int[] endIndexAndOffset = readHexValue(source, startIndexAndOffset[1]);
            final int endIndex = endIndexAndOffset[0];
            if (endIndex < 0) {
                break;
            }

            final int[] startTimeAndOffset = readHexValue(source, endIndexAndOffset[1]);
            final int startTime = startTimeAndOffset[0];
            if (startTime < 0) {
                break;
            }

            final int[] endTimeAndOffset = readHexValue(source, startTimeAndOffset[1]);
            final int endTime = endTimeAndOffset[0];
            if (endTime < 0) {
                break;
            }

            i = endTimeAndOffset[1];
            dest.add(new KaraokeSpan(startIndex, endIndex, startTime, endTime));
        }

        return dest;
    }

    /**
     * Same as {@link #parseJsonString(String, int)} with a last line end time of 0.
     */
    public static KaraokeText parseJson(final String source)
            throws LyricsParseException {
        return parseJsonString(source, 0);
    }

    // rethrows a checked exception without wrapping or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

}
