package com.valvotia.android.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HTTP header fields in order, names compared without case. A null value is kept until removed.
 */
final class Headers {
    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    Headers() {}

    /** From HttpURLConnection.getHeaderFields(), whose null key (the status line) is left out. */
    Headers(Map<String, List<String>> fields) {
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            if (field.getKey() == null) {
                continue;
            }
            for (String value : field.getValue()) {
                add(field.getKey(), value);
            }
        }
    }

    void add(String name, String value) {
        names.add(name);
        values.add(value);
    }

    /** Replaces every field of that name with this one. */
    void set(String name, String value) {
        remove(name);
        add(name, value);
    }

    void remove(String name) {
        for (int i = names.size() - 1; i >= 0; i--) {
            if (names.get(i).equalsIgnoreCase(name)) {
                names.remove(i);
                values.remove(i);
            }
        }
    }

    /** The first value of that name, or null. */
    String get(String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) {
                return values.get(i);
            }
        }
        return null;
    }

    String getContentType() {
        return get("Content-Type");
    }

    int size() {
        return names.size();
    }

    String name(int index) {
        return names.get(index);
    }

    String value(int index) {
        return values.get(index);
    }
}
