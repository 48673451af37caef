package com.valvotia.android.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits KaraokeText the way String.split does, slicing text and spans together.
 */
public class RegexSplitter {

    /**
     * Fast path only. It returns null when the pattern is not a single literal character or a
     * backslash-escaped metacharacter, for example "\\." splits on '.'; the caller must then use a
     * regex.
     */
    public static KaraokeText[] split(final String pattern,
            final KaraokeText src, final int limit) {

        // special-case the common delimiter cases that look like regex
        final int plen = pattern.length();
        char ch = '\0';

        if (plen == 0) {
            return null;
        } else if (plen == 1 && "\\?*+[](){}^$.|".indexOf(ch = pattern.charAt(0)) == -1) {
            // go through
        } else if (plen == 2 && (ch = pattern.charAt(0)) == '\\' &&
                "\\?*+[](){}^$.|".indexOf(ch = pattern.charAt(1)) != -1) {
            // go through
        } else {
            // not a special-case
            return null;
        }

        final char splitChar = ch;
        int length = src.length();

        if (src.hasNoText()) {
            return new KaraokeText[] { KaraokeText.EMPTY };
        } else {
            int count = 0;
            int begin = 0;
            int end = 0;

            // Counts delimiters until limit - 1 are found; a limit of 0 or below never stops the
            // count.
            while (count + 1 != limit && (end = src.indexOf(splitChar, begin)) != -1) {
                begin = end + 1;
                ++count;
            }

            // With limit 0 and a trailing delimiter, trailing empty pieces are dropped. For
            // example "a,b,," gives count 1 and length 2, so the result is ["a", "b"].
            if (limit == 0 && begin == length) {
                if (count == length) {
                    // everything is split
                    return KaraokeText.EMPTY_ARRAY;
                } else {
                    // A non-delimiter exists at this point, so this backward walk stops before
                    // index 0.
                    --begin;

                    while (src.charAt(begin - 1) == splitChar) {
                        --begin;
                    }

                    count -= src.length() - begin;
                    length = begin;
                }
            }

            final KaraokeText[] result = new KaraokeText[count + 1];

            begin = 0;
            for (int i = 0; i != count; ++i) {
                end = src.indexOf(splitChar, begin);
                result[i] = src.slice(begin, end);
                begin = end + 1;
            }

            result[count] = src.slice(begin, length);

            return result;
        }
    }

    /**
     * With limit 0 trailing empty pieces are removed; with any other limit an empty piece is added
     * after a trailing separator.
     */
    private static KaraokeText[] finishSplit(final List<KaraokeText> list,
            final KaraokeText src, final int begin, final int limit) {
        if (begin < src.length()) {
            // The remaining substring is the last token
            list.add(src.sliceFrom(begin));
        } else if (limit == 0) { // No limit on number of matches specified
            // The last parsed separator is at the end of the sequence,
            // discard trailing empty strings
            for (int i = list.size() - 1; i >= 0; --i) {
                if (list.get(i).hasNoText()) {
                    list.remove(i);
                } else {
                    break;
                }
            }
        } else {
            // The last parsed separator is at the end of the sequence.
            list.add(src.slice(src.length(), src.length()));
        }

        return list.toArray(new KaraokeText[list.size()]);
    }

    /**
     * pattern and regex must describe the same delimiter, because the fast path reads only the
     * regex string.
     */
    public static KaraokeText[] splitByPattern(final Pattern pattern,
            final String regex, final KaraokeText src, final int limit) {
        // try the fast path for single-character delimiters first

        final KaraokeText[] quick = split(regex, src, limit);
        if (quick != null) {
            return quick;
        }

        if (src.hasNoText()) {
            return new KaraokeText[] { KaraokeText.EMPTY };
        }

        final ArrayList<KaraokeText> list = new ArrayList<KaraokeText>();

        final Matcher m = pattern.matcher(src);
        int begin = 0;

        // The limit parameter controls the number of times the pattern is applied and
        // therefore affects the length of the result array.

        while (list.size() + 1 != limit) {
            if (!m.find()) {
                break;
            }

            list.add(src.slice(begin, m.start()));
            begin = m.end();
        }

        return finishSplit(list, src, begin, limit);
    }

}
