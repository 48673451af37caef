/*
 * Builds an ArtistList from a streamed XML search reply by reacting to start, text and end events.
 * An "artists" start creates the list, each "artist" start opens a builder that later text events
 * fill, and the matching end adds the built Artist. The "artists" end assembles the result with
 * the counts and dates gathered so far. Each event is first offered to the base ResultParser,
 * which takes the status element.
 */
package com.valvotia.android.sdk;

import java.io.IOException;
import java.util.ArrayList;

final class ArtistSearchParser extends ResultParser<ArtistList> {
  private ArrayList<Artist> artists = null;

  private String name = null;
  private String date = null;
  private String startDate = null;
  private String endDate = null;
  private String pageInfo = null;

  /**
   * -1 means the count was absent or could not be parsed as a number.
   */
  private int matchedCount = -1;
  private int returnedCount = -1;

  private Artist.Builder artistBuilder = null;

  @Override
  protected boolean onStartElement(String tag) throws IOException {
    if (super.onStartElement(tag)) {
      return true;
    }

    if ("artists".equals(tag)) {
      artists = new ArrayList<Artist>();

      return true;
    } else if ("artist".equals(tag)) {
      artistBuilder = new Artist.Builder();

      return true;
    }

    return false;
  }

  @Override
  protected boolean onText(String tag, String text) throws IOException {
    if (super.onText(tag, text)) {
      return true;
    }

    if ("name".equals(tag)) {
      name = text;
      return true;
    } else if ("date".equals(tag)) {
      date = text;
      return true;
    } else if ("matchedCount".equals(tag)) {
      matchedCount = TextUtils.parseIntOrDefault(text, -1);
      return true;
    } else if ("returnedCount".equals(tag)) {
      returnedCount = TextUtils.parseIntOrDefault(text, -1);
      // Capacity is reserved only when the list already exists, so a returnedCount seen before the
      // artists element just records the number.
      if (artists != null && returnedCount > 0) {
        artists.ensureCapacity(returnedCount);
      }
      return true;
    } else if ("startDate".equals(tag)) {
      startDate = text;
      return true;
    } else if ("endDate".equals(tag)) {
      endDate = text;
      return true;
    } else if ("order".equals(tag)) {
      // Item fields arriving outside an artist element are consumed but dropped.
      if (artistBuilder != null) {
        artistBuilder.setOrder(TextUtils.parseIntOrDefault(text, -1));
      }
      return true;
    } else if ("artistId".equals(tag)) {
      if (artistBuilder != null) {
        artistBuilder.setArtistId(text);
      }
      return true;
    } else if ("artistName".equals(tag)) {
      if (artistBuilder != null) {
        artistBuilder.setArtistName(text);
      }
      return true;
    }

    return false;
  }

  @Override
  protected boolean onEndElement(String tag) throws IOException {
    if (super.onEndElement(tag)) {
      return true;
    }

    if ("artists".equals(tag)) {
      // Values read after this point are not reflected, since the result is assembled when the
      // artists element closes.
      result = new ArtistList(artists, matchedCount, returnedCount, name, date, startDate, endDate, pageInfo);
      return true;
    } else if ("artist".equals(tag)) {
      if (artists != null && artistBuilder != null) {
        artists.add(artistBuilder.build());
      }

      // Cleared so that item text arriving after this artist closes is not applied to it or added
      // again.
      artistBuilder = null;
      return true;
    }

    return false;
  }
}
