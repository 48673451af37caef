/*
 * Selects and rebases karaoke spans, each a half-open character range [startIndex, endIndex) with
 * start and end times, kept in a list sorted by position. binarySearchSegment finds the span
 * holding a position using compareToRange. overlappingSegments runs that search for both ends of a
 * character range and returns the covered spans as a subList view. shiftSegments clips those spans
 * to the range, renumbers them end to end from shiftVal, and interpolates times at the cut points.
 */
package com.valvotia.android.sdk;

import java.util.ArrayList;
import java.util.List;

final class KaraokeUtils {
   /**
    * Returns 1 when the range lies after pos, -1 when it ends at or before pos, and 0 when it
    * holds pos. A zero-length range holds only its own start, so (4,4,4) gives 0 and (4,4,5) gives
    * -1.
    */
   static int compareToRange(int rangeBegin, int rangeEnd, int pos) {
      if(rangeBegin < rangeEnd) {
         if(pos < rangeBegin) {
            return 1;
         } else {
            return rangeEnd - 1 < pos?-1:0;
         }
      } else if(pos < rangeBegin) {
         return 1;
      } else {
         return rangeBegin < pos?-1:0;
      }
   }

   // Returns the index of the span containing pos, or -(insertion point) - 1 if none does
   static int binarySearchSegment(List<KaraokeText.KaraokeSpan> spans, int pos) {
      if(spans.isEmpty()) {
         return -1;
      } else {
         int low = 0;
         int high = spans.size() - 1;
         int mid = spans.size();

         int cmp = -1;
         while(low <= high) {
            mid = low + high >>> 1;
            KaraokeText.KaraokeSpan span = (KaraokeText.KaraokeSpan)spans.get(mid);
            cmp = -compareToRange(span.startIndex, span.endIndex, pos);
            if(cmp > 0) {
               low = mid + 1;
            } else {
               if(cmp == 0) {
                  return mid;
               }

               high = mid - 1;
            }
         }

         return -mid - (cmp >= 0?2:1);
      }
   }

   /**
    * The loop assigns shiftVal to each clipped span's end, so each span starts where the previous
    * one ended and gaps between the original spans disappear.
    */
   static ArrayList<KaraokeText.KaraokeSpan> shiftSegments(List<KaraokeText.KaraokeSpan> spans, int textCount, int charBegin, int charEnd, int shiftVal) {
      ArrayList<KaraokeText.KaraokeSpan> newSpans = new ArrayList();

      for(KaraokeText.KaraokeSpan span : overlappingSegments(spans, textCount, charBegin, charEnd)) {
         int spanOverlap = Math.min(charEnd, span.endIndex) - Math.max(charBegin, span.startIndex);
         if(spanOverlap < 0) {
            spanOverlap = 0;
         }

         int startIndex = shiftVal;
         int endIndex = spanOverlap + shiftVal;
         int startTime = span.startTime;
         int endTime = span.endTime;
         if(span.startIndex < charBegin && charBegin < span.endIndex) {
            // The division runs before the multiply. For span [2,6) timed 100 to 500 with
            // charBegin 4, the start time is 100 + 400/4*2 = 300. The strict containment test
            // keeps the divisor nonzero.
            startTime = span.startTime + (span.endTime - span.startTime) / (span.endIndex - span.startIndex) * (charBegin - span.startIndex);
         }

         if(span.startIndex < charEnd && charEnd < span.endIndex) {
            endTime = span.startTime + (span.endTime - span.startTime) / (span.endIndex - span.startIndex) * (charEnd - span.startIndex);
         }

         if(startIndex != span.startIndex || endIndex != span.endIndex || startTime != span.startTime || endTime != span.endTime) {
            span = new KaraokeText.KaraokeSpan(startIndex, endIndex, startTime, endTime);
         }

         newSpans.add(span);
         shiftVal = endIndex;
      }

      return newSpans;
   }

   static List<KaraokeText.KaraokeSpan> overlappingSegments(List<KaraokeText.KaraokeSpan> spans, int textCount, int charBegin, int charEnd) {
      Preconditions.checkRange(charBegin, charEnd, textCount);
      int karaokeBegin = binarySearchSegment(spans, charBegin);
      int karaokeEnd;
      // An empty range selects at most one span, a zero-length span at charBegin. The search may
      // land on the nonempty span starting there instead, so the span before it is checked.
      if(charBegin == charEnd) {
         if(karaokeBegin >= 0) {
            KaraokeText.KaraokeSpan span = (KaraokeText.KaraokeSpan)spans.get(karaokeBegin);
            if(span.startIndex < span.endIndex) {
               if(karaokeBegin > 0) {
                  span = (KaraokeText.KaraokeSpan)spans.get(--karaokeBegin);
                  if(span.startIndex != charBegin || span.startIndex != span.endIndex) {
                     karaokeBegin = -1;
                  }
               } else {
                  karaokeBegin = -1;
               }
            }
         }
         karaokeEnd = karaokeBegin;
      } else {
         KaraokeText.KaraokeSpan span;
         // If charBegin falls in no span, karaokeBegin stays negative and the result is empty.
         if(karaokeBegin > 0) {
            span = (KaraokeText.KaraokeSpan)spans.get(karaokeBegin);
            if(span.startIndex < span.endIndex) {
               span = (KaraokeText.KaraokeSpan)spans.get(karaokeBegin - 1);
               if(span.startIndex == charBegin && span.startIndex == span.endIndex) {
                  karaokeBegin = karaokeBegin - 1;
               }
            }
         }

         karaokeEnd = binarySearchSegment(spans, charEnd);
         if(karaokeEnd > 0) {
            span = (KaraokeText.KaraokeSpan)spans.get(karaokeEnd);
            // charEnd is exclusive, so a span starting at charEnd is dropped. The step back is
            // undone when charEnd lies past the previous span's end. With spans [0,3),[3,5), range
            // [1,3) keeps index 0 and range [1,4) keeps 0 and 1.
            if(span.startIndex <= charEnd && charEnd < span.endIndex) {
               karaokeEnd = karaokeEnd - 1;
               if(charEnd > ((KaraokeText.KaraokeSpan)spans.get(karaokeEnd)).endIndex) {
                  karaokeEnd = karaokeEnd + 1;
               }
            }
         } else if(karaokeEnd < -1 && charEnd == textCount) {
            karaokeEnd = spans.size() - 1;
         }
      }

      if(karaokeBegin >= 0 && karaokeEnd >= 0) {
         try {
            // The result is a view backed by spans. The rethrows keep the exception type and add
            // the indices and span list to the message.
            return spans.subList(karaokeBegin, karaokeEnd + 1);
         } catch (IndexOutOfBoundsException e) {
            throw new IndexOutOfBoundsException(String.format("charBegin=%d, charEnd=%d, karaokeFrom=%d, karaokeTo=%d\n%s", new Object[]{Integer.valueOf(charBegin), Integer.valueOf(charEnd), Integer.valueOf(karaokeBegin), Integer.valueOf(karaokeEnd + 1), spans}));
         } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(String.format("charBegin=%d, charEnd=%d, karaokeFrom=%d, karaokeTo=%d\n%s", new Object[]{Integer.valueOf(charBegin), Integer.valueOf(charEnd), Integer.valueOf(karaokeBegin), Integer.valueOf(karaokeEnd + 1), spans}));
         }
      } else {
         return new ArrayList(0);
      }
   }
}
