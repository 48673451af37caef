/*
 * Collects request parameters as strings in an ArrayMap, converting ints, longs and other objects
 * with toString, and remembers the key of the most recent entry actually stored.
 */
package com.valvotia.android.sdk;

import android.os.Bundle;
import android.util.ArrayMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Named parameters with String values. Null or empty values are skipped
 * unless {@code hasEmptyValues} is set.
 */
final class RequestParams {

  private final Map<String, String> params = new ArrayMap<String, String>();

  private String lastKey = null;

  private boolean hasEmptyValues = false;

  Map<String, String> toMap() {
    // Returns a HashMap copy, so changes made to it leave these parameters untouched.
    return new HashMap<String, String>(params);
  }

  void putAll(Bundle options) {
    // Replaces rather than merges: earlier entries are dropped, and lastKey ends null even when
    // the bundle had entries.
    params.clear();
    for (String key : options.keySet()) {
      put(key, options.get(key));
    }
    lastKey = null;
  }

  void remove(String name) {
    params.remove(name);
    lastKey = null;
  }

  void put(String key, int value) {
    put(key, Integer.toString(value));
  }

  void put(String key, long value) {
    put(key, Long.toString(value));
  }

  void put(String key, Object value) {
    final String valueString = (value == null ? null : value.toString());
    if ((valueString == null || valueString.length() <= 0) && !hasEmptyValues) {
      // A skipped value, e.g. put("q", ""), leaves the map unchanged and clears lastKey, so
      // getLastKey reports only a put that stored something.
      lastKey = null;
    } else {
      params.put(key, valueString);
      lastKey = key;
    }
  }

  <T> void putAll(Map<String, T> map) {
    params.clear();
    for (Map.Entry<String, T> entry : map.entrySet()) {
      put(entry.getKey(), entry.getValue());
    }
    lastKey = null;
  }

  String getLastKey() {
    return lastKey;
  }

}
