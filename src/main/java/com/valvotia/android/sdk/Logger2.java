/*
 * Logging front end: each level method forwards the template, arguments and optional throwable to
 * log with the matching android.util.Log priority, and log has an empty body, so every call is
 * discarded. packArgs fills a reusable per-thread array instead of allocating one per call.
 */
package com.valvotia.android.sdk;

import android.util.Log;

final class Logger2 {
    /**
     * Each thread gets its own seven-slot array, sized for the largest packArgs overload; it is
     * created on that thread's first get and reused after that.
     */
    private static final ThreadLocal<Object[]> buffers = new ThreadLocal<Object[]>() {
        @Override
        protected Object[] initialValue() {
            return createBuffer();
        }

        protected Object[] createBuffer() {
            return new Object[7];
        }
    };

    // no-op
    private static void log(int priority, Throwable e, String template, Object... args) {
    }

    static void verbose(String template, Object... args) {
        log(Log.VERBOSE, null, template, args);
    }

    static void warn(Throwable e, String template, Object... args) {
        log(Log.WARN, e, template, args);
    }

    static void info(String template, Object... args) {
        log(Log.INFO, null, template, args);
    }

    static void warnMessage(String template, Object... args) {
        log(Log.WARN, null, template, args);
    }

    /**
     * Returns the same array object on every call from a thread and overwrites only the leading
     * slots, so later slots keep earlier values and the result must be used before the next
     * packArgs call on that thread. Passed as the Object... argument, the array itself becomes
     * args.
     */
    static Object[] packArgs(Object a0) {
        Object[] buffer = buffers.get();
        buffer[0] = a0;
        return buffer;
    }

    static Object[] packArgs(Object a0, Object a1) {
        Object[] buffer = buffers.get();
        buffer[0] = a0;
        buffer[1] = a1;
        return buffer;
    }

    static Object[] packArgs(Object a0, Object a1, Object a2) {
        Object[] buffer = buffers.get();
        buffer[0] = a0;
        buffer[1] = a1;
        buffer[2] = a2;
        return buffer;
    }

    static Object[] packArgs(Object a0, Object a1, Object a2, Object a3) {
        Object[] buffer = buffers.get();
        buffer[0] = a0;
        buffer[1] = a1;
        buffer[2] = a2;
        buffer[3] = a3;
        return buffer;
    }

    static Object[] packArgs(Object a0, Object a1, Object a2, Object a3, Object a4, Object a5) {
        Object[] buffer = buffers.get();
        buffer[0] = a0;
        buffer[1] = a1;
        buffer[2] = a2;
        buffer[3] = a3;
        buffer[4] = a4;
        buffer[5] = a5;
        return buffer;
    }

    static Object[] packArgs(Object a0, Object a1, Object a2,
            Object a3, Object a4, Object a5, Object a6) {
        Object[] buffer = buffers.get();
        buffer[0] = a0;
        buffer[1] = a1;
        buffer[2] = a2;
        buffer[3] = a3;
        buffer[4] = a4;
        buffer[5] = a5;
        buffer[6] = a6;
        return buffer;
    }

    static void debug(String template, Object... args) {
        log(Log.DEBUG, null, template, args);
    }

    static void error(Throwable e, String template, Object... args) {
        log(Log.ERROR, e, template, args);
    }
}
