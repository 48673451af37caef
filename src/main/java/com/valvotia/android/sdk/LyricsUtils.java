/*
 * Static helpers for the lyrics code. Binary searches map a playback time to a span or a line, and
 * LyricsParser turns Base64 payloads into KaraokeText. Other helpers extract a key string and
 * check app and view layout settings. Main-thread work is posted through a Handler that the nested
 * holder creates on first use.
 */
package com.valvotia.android.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class LyricsUtils {
    private static final byte[] keyMask = new byte[]{0, 0, 0, 0, 0, 0};
    static final int[] EMPTY_INTS = new int[0];
    private static final AtomicInteger nextId = new AtomicInteger(1);

    static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Expects spans ordered by time. Returns the index of the span whose range holds the time;
     * otherwise returns -(insertionPoint + 1). Example: spans [0,100) and [100,200) give 1 for
     * time 150 and -3 for time 250.
     */
    static int findSegmentIndex(List<KaraokeText.KaraokeSpan> spans, int time) {
        if(spans.isEmpty()) {
            return -1;
        } else {
            int low = 0;
            int high = spans.size() - 1;
            int mid = spans.size();
            int comparison = -1;

            while(low <= high) {
                mid = low + high >>> 1;
                KaraokeText.KaraokeSpan span = spans.get(mid);
                comparison = -compareToRange(span.startTime, span.endTime, time);
                if(comparison > 0) {
                    low = mid + 1;
                } else {
                    if(comparison == 0) {
                        return mid;
                    }

                    high = mid - 1;
                }
            }

            // negative result encodes the insertion point
            return -mid - (comparison >= 0?2:1);
        }
    }

    /**
     * Returns 1 when the value lies before the range, -1 after it, and 0 inside; callers negate
     * the result. The range is half-open [start, end) when start < end, otherwise it matches only
     * start.
     */
    private static int compareToRange(int start, int end, int value) {
        if(start < end) {
            return value < start?1:(end - 1 < value?-1:0);
        } else {
            return value < start?1:(start < value?-1:0);
        }
    }

    /**
     * Searches only the first count entries. A line's range runs from its first span's start to
     * its last span's end.
     */
    static int findLineIndex(KaraokeText[] lines, int count, int time) {
        if(lines.length == 0) {
            return -1;
        } else {
            int low = 0;
            int high = count - 1;
            int mid = count;
            int comparison = -1;

            while(low <= high) {
                mid = low + high >>> 1;
                KaraokeText line = lines[mid];
                comparison = -compareToRange(line.getFirstSpan().startTime, line.getLastSpan().endTime, time);
                if(comparison > 0) {
                    low = mid + 1;
                } else {
                    if(comparison == 0) {
                        return mid;
                    }

                    high = mid - 1;
                }
            }

            // negative result encodes the insertion point
            return -mid - (comparison >= 0?2:1);
        }
    }

    /**
     * Base64 flag 0 is the default alphabet. Text payloads are decoded with CachePolicy.CHARSET,
     * and any type not listed yields null.
     */
    static KaraokeText decodeLyrics(Lyrics.Type type, String encoded) throws LyricsParseException {
        byte[] data = Base64.decode(encoded, 0);
        KaraokeText text;
        switch(type) {
            case TEXT:
                text = LyricsParser.parsePlainText(new String(data, CachePolicy.CHARSET));
                break;
            case LINE:
                text = LyricsParser.parseBinary(data);
                break;
            case WORD:
                text = LyricsParser.parseXml(new String(data, CachePolicy.CHARSET));
                break;
            default:
                text = null;
        }
        return text;
    }

    /**
     * Accepts only 80-character values with '1' at index 7 and '0' at index 15. The result is the
     * characters at 16 and 25 followed by six bytes. Each byte is the decimal digit at index 34 +
     * 9i XORed with keyMask, and a non-digit returns null.
     */
    static String parseKey(String value) {
        if(value != null && value.length() == 80) {
            String marker = value.substring(7, 8) + value.substring(15, 16);
            if(!"10".equals(marker)) {
                return null;
            } else {
                byte[] decoded = new byte[6];

                // one masked digit every nine characters, starting at index 34
                for(int i = 0; i < 6; ++i) {
                    int start = i + 34 + i * 8;
                    try {
                        decoded[i] = (byte)(keyMask[i] ^ (byte)Integer.valueOf(value.substring(start, start + 1)).intValue());
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }

                return value.substring(16, 17) + value.substring(25, 26) + new String(decoded);
            }
        } else {
            return null;
        }
    }

    static boolean isOnMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    static boolean shouldUseLegacyLayout(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // True when the target SDK is below 17 or hasRtlSupport is false.
        return info.targetSdkVersion < 17 || !hasRtlSupport(info);
    }

    static boolean hasRtlSupport(ApplicationInfo info) {
        // Tests whether bit 4194304 is set in the application flags.
        return (info.flags & 4194304) == 4194304;
    }

    static boolean isRtl(View view) {
        return view.getLayoutDirection() == 1;
    }

    static boolean isBlank(KaraokeText text) {
        KaraokeText.KaraokeSpan lastSpan = text.getLastSpan();
        // A text with no last span, or whose last span ends at or before 0, counts as blank.
        return lastSpan == null || lastSpan.endTime <= 0;
    }

    static int findLastTextPosition(KaraokeText text) {
        List<KaraokeText.KaraokeSpan> spans = text.getSpans();

        boolean timed;
        int index;
        // Scans backwards for the last span with a positive start or end time.
        for(index = spans.size() - 1; index >= 0; --index) {
            KaraokeText.KaraokeSpan span = spans.get(index);
            timed = span.endTime > 0 || span.startTime > 0;
            if(timed) {
                break;
            }
        }

        if(index < 0) {
            return -1;
        } else {
            // Returns TextUtils.countChar for '\n' over the text from 0 to that span's start
            // index, or -1 when no span is timed.
            return TextUtils.countChar(text, 0, spans.get(index).startIndex, '\n');
        }
    }

    static boolean postToMainThread(Runnable runnable) {
        return MainHandlerHolder.handler.post(runnable);
    }

    static Handler getMainHandler() {
        return LyricsUtils.MainHandlerHolder.handler;
    }

    static KaraokeText parseLine(String value) throws LyricsParseException {
        return LyricsParser.parseJson(value);
    }

    /**
     * A nested holder class, so the Handler is built only on the first call to postToMainThread or
     * getMainHandler.
     */
    private static final class MainHandlerHolder {
        private static final Handler handler = new Handler(Looper.getMainLooper());
    }
}
