/*
 * Builds a SongList from a streamed response by overriding ResultParser's start, text and end
 * callbacks, each of which first lets the superclass handle the element. List-level fields and the
 * current song's fields live in instance state: a Song.Builder opens at each song start, text
 * elements fill it, and the song end decodes lyrics, optionally encrypts a presing payload with
 * the key, adds the song and clears the per-song state. The end of songs packs everything into
 * result.
 */
package com.valvotia.android.sdk;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class SongListParser extends ResultParser<SongList> {

  /**
   * Created when the songs element starts; while it is null, song ends add nothing.
   */
  private ArrayList<Song> songs = null;
  private String name = null;
  private String date = null;
  private String startDate = null;
  private String endDate = null;
  private String countryCode = null;
  /**
   * Both counts stay -1 when absent or not numeric.
   */
  private int matchedCount = -1;
  private int returnedCount = -1;

  /**
   * Non-null only between a song start and its end; song fields arriving outside a song are
   * consumed and dropped.
   */
  private Song.Builder songBuilder = null;
  private String lyricsType = null;

  /**
   * Raw lyric and presing texts for the current song, stored whether or not a song is open and
   * cleared at each song end.
   */
  private String lyricsData = null;
  private String translatedLyricsData = null;
  private String romanizedLyricsData = null;
  private String presingData = null;

  /**
   * Password for encrypting presing data; when null, no song gets presing data.
   */
  private final String key;

  SongListParser(String key) {
    this.key = key;
  }

  SongListParser() {
    this(null);
  }

  @Override
  protected boolean onStartElement(String name) throws IOException {
    // The superclass handles its own elements first; only unclaimed names reach the checks below.
    if (super.onStartElement(name)) {
      return true;
    }

    // Creates the list but returns false, falling through to the song check; only a song start is
    // reported as handled here.
    if ("songs".equals(name)) {
      songs = new ArrayList<Song>();
    }

    if ("song".equals(name)) {
      songBuilder = new Song.Builder();
      return true;
    }

    return false;
  }

  @Override
  protected boolean onText(String name, final String text) throws IOException {
    if (super.onText(name, text)) {
      return true;
    }

    if ("name".equals(name)) {
      this.name = text;
      return true;
    }
    if ("date".equals(name)) {
      date = text;
      return true;
    }
    if ("matchedCount".equals(name)) {
      // Unparsable counts become -1, e.g. "abc" gives -1 while "25" gives 25.
      matchedCount = TextUtils.parseIntOrDefault(text, -1);
      return true;
    }
    if ("returnedCount".equals(name)) {
      returnedCount = TextUtils.parseIntOrDefault(text, -1);
      // Pre-sizes the list only when returnedCount arrives after songs has started and is
      // positive, e.g. 25 reserves room for 25 songs.
      if (songs != null && returnedCount > 0) {
        songs.ensureCapacity(returnedCount);
      }
      return true;
    }
    if ("startDate".equals(name)) {
      startDate = text;
      return true;
    }
    if ("endDate".equals(name)) {
      endDate = text;
      return true;
    }
    if ("countryCode".equals(name)) {
      countryCode = text;
      return true;
    }

    // "<song>" element below.

    if ("order".equals(name)) {
      // order, duration and viewCount fall back to -1 when the text is not numeric.
      if (songBuilder != null) {
        songBuilder.setOrder(TextUtils.parseIntOrDefault(text, -1));
      }
      return true;
    }
    if ("lyricsId".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setLyricsId(text);
      }
      return true;
    }
    if ("title".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setTitle(text);
      }
      return true;
    }
    if ("artistId".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setArtistId(text);
      }
      return true;
    }
    if ("artist".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setArtist(text);
      }
      return true;
    }
    if ("album".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setAlbum(text);
      }
      return true;
    }
    if ("writer".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setWriter(text);
      }
      return true;
    }
    if ("composer".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setComposer(text);
      }
      return true;
    }
    if ("releaseDate".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setReleaseDate(text);
      }
      return true;
    }
    if ("jancode".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setJancode(text);
      }
      return true;
    }
    if ("isrc".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setIsrc(text);
      }
      return true;
    }
    if ("isOfficial".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setIsOfficial(text);
      }
      return true;
    }
    if ("postUserId".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setPostUserId(text);
      }
      return true;
    }
    if ("postUserName".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setPostUserName(text);
      }
      return true;
    }
    if ("uploadDate".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setUploadDate(text);
      }
      return true;
    }
    if ("copyright".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setCopyright(text);
      }
      return true;
    }
    if ("kashiMesse".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setKashiMesse(text);
      }
      return true;
    }
    if ("availableLyricsType".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setAvailableLyricsType(text);
      }
      return true;
    }
    if ("prefferedLyricsType".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setPreferredLyricsType(text);
      }
      return true;
    }
    if ("lyricsType".equals(name)) {
      if (songBuilder != null) {
        // Kept in a field as well as on the builder because the song end needs it to choose the
        // lyrics decoder.
        lyricsType = text;
        songBuilder.setLyricsType(text);
      }
      return true;
    }
    if ("duration".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setDuration(TextUtils.parseLongOrDefault(text, -1L));
      }
      return true;
    }
    if ("viewCount".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setViewCount(TextUtils.parseIntOrDefault(text, -1));
      }
      return true;
    }
    if ("presingData".equals(name)) {
      // Stored raw; it becomes the builder's presing data only at the song end, once the lyrics
      // are decoded.
      presingData = text;
      return true;
    }
    if ("isPresing".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setIsPresing(text);
      }
      return true;
    }
    if ("lyricsData".equals(name)) {
      // Decoded at the song end together with lyricsType, so the two may arrive in either order
      // within a song.
      lyricsData = text;
      return true;
    }
    if ("translatedLyricsData".equals(name)) {
      translatedLyricsData = text;
      return true;
    }
    if ("romanizedLyricsData".equals(name)) {
      romanizedLyricsData = text;
      return true;
    }
    if ("thumbnailUrl".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setThumbnailUrl(text);
      }
      return true;
    }
    if ("imageUrl".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setImageUrl(text);
      }
      return true;
    }
    if ("affiliateUrl".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setAffiliateUrl(text);
      }
      return true;
    }
    if ("lfId".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setLfId(text);
      }
      return true;
    }
    if ("lfWriter".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setLfWriter(text);
      }
      return true;
    }
    if ("lfPublisher".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setLfPublisher(text);
      }
      return true;
    }
    if ("lfTerritory".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setLfTerritory(text);
      }
      return true;
    }
    if ("lfLicenseString".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setLfLicenseString(text);
      }
      return true;
    }
    if ("lfShowRights".equals(name)) {
      if (songBuilder != null) {
        songBuilder.setLfShowRights(text);
      }
      return true;
    }

    return false;
  }

  @Override
  protected boolean onEndElement(String name) throws IOException {
    if (super.onEndElement(name)) {
      return true;
    }

    if ("songs".equals(name)) {
      // Built from whatever was gathered, even if no songs were added or the counts are still -1.
      result = new SongList(songs, matchedCount, returnedCount, this.name, date, startDate, endDate,
          countryCode);
      return true;
    }

    if ("song".equals(name)) {
      // Needs both the list and an open builder; without them the song is dropped, but the
      // per-song state below is still cleared.
      if (songs != null && songBuilder != null) {
        // 歌詞の設定
        if (lyricsType != null && lyricsData != null) {
          // Reached only when both type and data are present; the type string is mapped through
          // Lyrics.Type.from before decoding.
          KaraokeText lyrics = LyricsUtils.decodeLyrics(Lyrics.Type.from(lyricsType), lyricsData);
          songBuilder.setLyrics(lyrics);
        }

        if (translatedLyricsData != null) {
          // Translated and romanized texts use the line parser rather than the typed decoder, so
          // they need no type.
          KaraokeText lyrics = LyricsUtils.parseLine(translatedLyricsData);
          songBuilder.setTranslatedLyrics(lyrics);
        }

        if (romanizedLyricsData != null) {
          KaraokeText lyrics = LyricsUtils.parseLine(romanizedLyricsData);
          songBuilder.setRomanizedLyrics(lyrics);
        }

        // presingDataの暗号化に必要
        if (presingData != null && key != null) {
          // Runs after setLyrics above, so getLyrics returns the decoded main lyrics, which go
          // into the payload as lyricsData beside the phoneticData and rubyData objects.
          JSONObject presingJson = new JSONObject();

          try {
            KaraokeText lyrics = songBuilder.getLyrics();
            JSONObject lyricsDataJson = null;
            if (lyrics != null) {
              lyricsDataJson = LyricsParser.toJsonObject(lyrics);
            }
            JSONObject presingDataJson = null;
            if (presingData != null) {
              // If presingData is not valid JSON, the puts below are skipped, a warning is logged,
              // and the still-empty object is encrypted.
              presingDataJson = new JSONObject(presingData);
            }
            JSONObject phoneticDataJson = null;
            if (presingDataJson != null) {
              // optJSONObject gives null when the key is missing or its value is not an object.
              phoneticDataJson = presingDataJson.optJSONObject("phoneticData");
            }
            JSONObject rubyDataJson = null;
            if (presingDataJson != null) {
              rubyDataJson = presingDataJson.optJSONObject("rubyData");
            }

            presingJson
                .put("lyricsData", lyricsDataJson)
                .put("phoneticData", phoneticDataJson)
                .put("rubyData", rubyDataJson);
          } catch (JSONException e) {
            Logger2.warn(e, e.getMessage());
          }

          try {
            // Encrypts the JSON text with the key's characters; on SdkParseException the song gets
            // no presing data but is still added.
            String data = PasswordCipher.encrypt(presingJson.toString(),
                key.toCharArray());
            songBuilder.setPresingData(data);
          } catch (SdkParseException e) {
            Logger2.warn(e, e.getMessage());
          }
        }

        songs.add(songBuilder.build());
      }

      // Cleared after every song end, added or not, so no value carries into the next song.
      songBuilder = null;
      lyricsType = null;
      lyricsData = null;
      translatedLyricsData = null;
      romanizedLyricsData = null;
      presingData = null;
      return true;
    }

    return false;
  }

}
