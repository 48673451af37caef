/*
 * Small string helpers: character counting with clamped bounds, number and charset parsing that
 * fall back to a default, delimiter joining, and shared text constants.
 */
package com.valvotia.android.sdk;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.regex.Pattern;

public class TextUtils {
   public static final String NEWLINE = String.valueOf('\n');
   public static final String CARRIAGE_RETURN = String.valueOf('\r');
   public static final String SPACE = String.valueOf(' ');
   private static final char[] UPPER_HEX_DIGITS = "0123456789ABCDEF".toCharArray();
   private static final char[] LOWER_HEX_DIGITS = "0123456789abcdef".toCharArray();
   private static final String SURROGATE_PAIR_REGEX;
   private static final Pattern SURROGATE_PAIR_PATTERN;

   /**
    * Bounds are clamped to the string, so countChar("a,b,c", -5, 99, ',') returns 2. If from >=
    * to, or s is null or empty, the result is 0.
    */
   public static int countChar(CharSequence s, int from, int to, char ch) {
      int n = 0;
      if(s != null && s.length() != 0) {
         from = Math.max(from, 0);

         for(to = Math.min(to, s.length()); from < to; ++from) {
            if(ch == s.charAt(from)) {
               ++n;
            }
         }

         return n;
      } else {
         return 0;
      }
   }

   public static int parseIntOrZero(String s) {
      return parseIntOrDefault(s, 0);
   }

   /**
    * Any NumberFormatException returns defaultVal, including for surrounding spaces or overflow
    * such as "3000000000".
    */
   public static int parseIntOrDefault(String s, int defaultVal) {
      int val = defaultVal;
      if(s == null || s.length() == 0) {
         return val;
      }

      try {
         val = Integer.parseInt(s);
      } catch (NumberFormatException e) {
         ;
      }

      return val;
   }

   public static long parseLongOrDefault(String s, long defaultVal) {
      long val = defaultVal;
      if(s == null || s.length() == 0) {
         return val;
      }

      try {
         val = Long.parseLong(s);
      } catch (NumberFormatException e) {
         ;
      }

      return val;
   }

   /**
    * Elements are appended as objects, so a null element prints as "null": join(',', {1, null})
    * gives "1,null". A null array returns null and an empty array returns "".
    */
   public static <T> String join(char delimiter, T[] items) {
      if(items == null) {
         return null;
      } else if(items.length == 0) {
         return "";
      } else {
         StringBuilder sb = new StringBuilder();
         int i = 0;

         for(int size = items.length; i < size; ++i) {
            if(i > 0) {
               sb.append(delimiter);
            }

            sb.append(items[i]);
         }

         return sb.toString();
      }
   }

   /**
    * Illegal and unsupported names fall back to defaultVal. The empty check keeps null from
    * reaching Charset.forName.
    */
   public static Charset charsetOrDefault(String name, Charset defaultVal) {
      if(name != null && name.length() != 0) {
         try {
            return Charset.forName(name);
         } catch (IllegalCharsetNameException e) {
            ;
         } catch (UnsupportedCharsetException e) {
            ;
         }

         return defaultVal;
      } else {
         return defaultVal;
      }
   }

   static {
      // Character class covering all supplementary code points (U+10000 to U+10FFFF)
      SURROGATE_PAIR_REGEX = new StringBuilder().append("(?:[")
            .appendCodePoint(Character.toCodePoint('\ud800', '\udc00')).append("-")
            .appendCodePoint(Character.toCodePoint('\udbff', '\udfff')).append("])").toString();
      // Pattern treats supplementary code points in a character class as single characters, so
      // each match is one whole surrogate pair.
      SURROGATE_PAIR_PATTERN = Pattern.compile(SURROGATE_PAIR_REGEX);
   }
}
