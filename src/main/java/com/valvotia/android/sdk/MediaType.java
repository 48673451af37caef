/*
 * Represents a media type as a lowercased type and subtype plus optional parameters, built either
 * by parsing a header-style string or through factories that validate each part. Parameters go
 * into a map that lowercases keys, so lookups ignore case. equals and hashCode use only type and
 * subtype, while toString also prints the parameters. The hash and the string are cached on first
 * use.
 */
package com.valvotia.android.sdk;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaType {
   /**
    * Because it is used with find(), a string passes if it contains at least one token character
    * anywhere, not only when every character is a token character.
    */
   private static final Pattern TOKEN_PATTERN = Pattern.compile("([!#$%&'*+\\-.0-9A-Z\\^_`a-z{|}~]+)");
   private static final Pattern TOKEN_OR_QUOTED_PATTERN = Pattern.compile("(?:([!#$%&'*+\\-.0-9A-Z\\^_`a-z{|}~]+)|\"([^\"]*)\")");
   private static final Pattern TYPE_SUBTYPE_PATTERN = Pattern.compile("(?:([!#$%&'*+\\-.0-9A-Z\\^_`a-z{|}~]+)/([!#$%&'*+\\-.0-9A-Z\\^_`a-z{|}~]+))");
   /**
    * Each match is ';' with optional whitespace and an optional key=value. Group 2 holds a bare
    * value, group 3 holds a quoted value without its quotes, and a lone ';' leaves the key null.
    */
   private static final Pattern PARAMETER_PATTERN = Pattern.compile(";\\s*(?:([!#$%&'*+\\-.0-9A-Z\\^_`a-z{|}~]+)=(?:([!#$%&'*+\\-.0-9A-Z\\^_`a-z{|}~]+)|\"([^\"]*)\"))?");
   /**
    * These come after the patterns because static fields initialize in order and of() validates
    * through the patterns.
    */
   public static final MediaType ANY = of("*", "*");
   public static final MediaType TEXT_ANY = of("text", "*");
   public static final MediaType APPLICATION_ANY = of("application", "*");
   public static final MediaType IMAGE_ANY = of("image", "*");
   public static final MediaType AUDIO_ANY = of("audio", "*");
   public static final MediaType VIDEO_ANY = of("video", "*");
   public static final MediaType TEXT_PLAIN = of("text", "plain");
   public static final MediaType TEXT_HTML = of("text", "html");
   public static final MediaType APPLICATION_XHTML = of("application", "xhtml+xml");
   public static final MediaType APPLICATION_XML = of("application", "xml");
   public static final MediaType FORM_URLENCODED = of("application", "x-www-form-urlencoded");
   public static final MediaType APPLICATION_JSON = of("application", "json");
   public static final MediaType IMAGE_JPEG = of("image", "jpeg");
   public static final MediaType IMAGE_GIF = of("image", "gif");
   public static final MediaType IMAGE_PNG = of("image", "png");
   private final String type;
   private final String subtype;
   private final Map<String, String> parameters;
   /**
    * 0 and null mean the value is not yet computed. Computing again gives the same value.
    */
   private int cachedHash;
   private String cachedString;

   private MediaType(String type, String subtype, Map<String, String> parameters) {
      this.type = type.toLowerCase();
      this.subtype = subtype.toLowerCase();
      // A null or empty map is stored as null, which getParameter and toString check for.
      this.parameters = parameters != null && !parameters.isEmpty() ? new CaseInsensitiveMap(parameters) : null;
   }

   /**
    * The map replaces all existing parameters rather than merging with them. A null map, or one
    * whose entries are all filtered out, leaves the type with no parameters.
    */
   public static MediaType withParameters(MediaType mediaTypeWithoutParams, Map<String, String> parameters) {
      Preconditions.checkNotNull(mediaTypeWithoutParams);
      return new MediaType(mediaTypeWithoutParams.type, mediaTypeWithoutParams.subtype, sanitizeParameters(parameters));
   }

   public static MediaType parse(String mediaType) {
      Preconditions.checkNotNull(mediaType);
      Matcher matcher = TYPE_SUBTYPE_PATTERN.matcher(mediaType);
      // lookingAt anchors at the start, so leading whitespace fails while any text after the
      // subtype is allowed.
      if(!matcher.lookingAt()) {
         throw new IllegalArgumentException("Invalid Content-type, \"type/subtype\" not found: " + mediaType);
      } else {
         String type = matcher.group(1);
         String subtype = matcher.group(2);
         // This scans the whole string from its start. For exact duplicate keys, the later value
         // wins. These parameters skip sanitizeParameters. For example, text/html; charset="UTF-8"
         // yields text, html and charset UTF-8.
         Matcher parameterMatcher = PARAMETER_PATTERN.matcher(mediaType);
         Map<String, String> parameters = null;

         while(parameterMatcher.find()) {
            String key = parameterMatcher.group(1);
            String value = parameterMatcher.group(2);
            if(value == null) {
               value = parameterMatcher.group(3);
            }

            if(key != null && value != null) {
               if(parameters == null) {
                  parameters = new HashMap<>();
               }

               parameters.put(key, value);
            }
         }

         return new MediaType(type, subtype, parameters);
      }
   }

   public static MediaType of(String type, String subtype) {
      return of(type, subtype, (Map)null);
   }

   public static MediaType of(String type, String subtype, Map<String, String> parameters) {
      return new MediaType(checkType(type), checkSubtype(subtype), sanitizeParameters(parameters));
   }

   /**
    * Keeps entries whose key holds a token character and whose value holds a token or quoted run.
    * Null or empty input gives null. If every entry is dropped, the result is an empty map, which
    * the constructor also stores as null.
    */
   private static Map<String, String> sanitizeParameters(Map<String, String> parameters) {
      Map<String, String> map = null;
      if(parameters != null && !parameters.isEmpty()) {
         map = new HashMap<String, String>(parameters.size());
         for (Map.Entry<String, String> entry : parameters.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if(TOKEN_PATTERN.matcher(key).find() && TOKEN_OR_QUOTED_PATTERN.matcher(value).find()) {
               map.put(key, value);
            }
         }
      }

      return map;
   }

   /**
    * The canonical name is lowercased with Locale.ROOT, so UTF-8 becomes charset=utf-8. A null
    * charset or an empty name gives null.
    */
   private static Map<String, String> charsetParameters(Charset charset) {
      if(charset == null) {
         return null;
      } else {
         Map<String, String> map = null;
         String charsetName = charset.name();
         if(charsetName != null && charsetName.length() != 0) {
            charsetName = charsetName.toLowerCase(Locale.ROOT);
            if(!TOKEN_OR_QUOTED_PATTERN.matcher(charsetName).find()) {
               return null;
            } else {
               map = new HashMap<String, String>(1);
               map.put("charset", charsetName);
               return map;
            }
         } else {
            return map;
         }
      }
   }

   private static String checkType(String type) {
      Preconditions.checkNotNull(type);
      if(!TOKEN_PATTERN.matcher(type).find()) {
         throw new IllegalArgumentException("Invalid type: " + type);
      } else {
         return type;
      }
   }

   private static String checkSubtype(String subtype) {
      Preconditions.checkNotNull(subtype);
      if(!TOKEN_PATTERN.matcher(subtype).find()) {
         throw new IllegalArgumentException("Invalid subtype: " + subtype);
      } else {
         return subtype;
      }
   }

   /**
    * withParameters replaces the map, so only the charset remains: text/plain; format=flowed
    * becomes text/plain; charset=utf-8. A null charset removes all parameters.
    */
   public MediaType withCharset(Charset charset) {
      return withParameters(this, charsetParameters(charset));
   }

   /**
    * The lookup ignores case, so a parsed Charset=... parameter is found.
    */
   public String getCharset() {
      return this.getParameter("charset");
   }

   public boolean isCompatibleWith(MediaType that) {
      if(that == null) {
         return false;
      } else if(this == that) {
         return true;
      } else {
         if(!this.type.equals(that.type) && !this.type.equals("*") && !that.type.equals("*")) {
            return false;
         } else if(!this.subtype.equals(that.subtype) && !this.subtype.equals("*") && !that.subtype.equals("*")) {
            return false;
         } else {
            return true;
         }
      }
   }

   public String getParameter(String key) {
      return this.parameters != null && !this.parameters.isEmpty()?(String)this.parameters.get(key):null;
   }

   public boolean equals(Object o) {
      if(o == this) {
         return true;
      } else if(!(o instanceof MediaType)) {
         return false;
      } else {
         MediaType that = (MediaType)o;
         // Parameters are ignored, so text/plain; charset=utf-8 equals text/plain. This agrees
         // with hashCode, which hashes only type and subtype.
         return (this.type == null?that.type == null:this.type.equals(that.type)) && (this.subtype == null?that.subtype == null:this.subtype.equals(that.subtype));
      }
   }

   public int hashCode() {
      if(this.cachedHash == 0) {
         this.cachedHash = Arrays.hashCode(new String[]{this.type, this.subtype});
      }

      return this.cachedHash;
   }

   public String toString() {
      if(this.cachedString == null) {
         // Keys print lowercased in insertion order and values print without quotes, so a parsed
         // quoted value loses its quotes.
         StringBuilder sb = new StringBuilder(this.type).append("/").append(this.subtype);
         if(this.parameters != null && !this.parameters.isEmpty()) {
            for (Map.Entry<String, String> entry : this.parameters.entrySet()) {
               sb.append("; ").append(entry.getKey()).append("=").append(entry.getValue());
            }
         }
         this.cachedString = sb.toString();
      }
      return this.cachedString;
   }

   /**
    * Lowercases keys in put, get, remove, containsKey and putAll. When two keys differ only in
    * case, the one put later wins.
    */
   private static class CaseInsensitiveMap extends LinkedHashMap {
      public CaseInsensitiveMap(Map map) {
         // putAll is overridden, so the copied entries are lowercased as well.
         super(Preconditions.checkNotNull(map).size());
         this.putAll(map);
      }

      private static String normalizeKey(Object key) {
         return key == null?null:key.toString().toLowerCase();
      }

      public String getNormalized(Object key) {
         return (String)super.get(normalizeKey(key));
      }

      public String putNormalized(String key, String value) {
         return (String)super.put(normalizeKey(key), value);
      }

      public String removeNormalized(Object key) {
         return (String)super.remove(normalizeKey(key));
      }

      public boolean containsKey(Object key) {
         return super.containsKey(normalizeKey(key));
      }

      public Object get(Object key) {
         return this.getNormalized(key);
      }

      public Object put(Object key, Object value) {
         return this.putNormalized((String)key, (String)value);
      }

      public void putAll(Map m) {
         if(m != null && !m.isEmpty()) {
            for (Object o : m.entrySet()) {
               Map.Entry e = (Map.Entry) o;
               this.putNormalized((String) e.getKey(), (String) e.getValue());
            }
         }

      }

      public Object remove(Object key) {
         return this.removeNormalized(key);
      }
   }
}
