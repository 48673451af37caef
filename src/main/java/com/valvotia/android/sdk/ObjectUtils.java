/*
 * Null-tolerant checks: null counts as empty for strings and collections, and equal treats two
 * nulls as equal before it calls equals.
 */
package com.valvotia.android.sdk;

import java.util.Collection;

public class ObjectUtils {
   public static boolean isEmpty(CharSequence s) {
      return s == null || s.length() == 0;
   }

   public static boolean isNull(Object o) {
      return o == null;
   }

   public static boolean equal(Object a, Object b) {
      return a == null?b == null:a.equals(b);
   }

   public static <T> boolean isEmpty(Collection<T> col) {
      return col == null || col.isEmpty();
   }

   public static boolean notNull(Object o) {
      return o != null;
   }
}
