package com.valvotia.android.sdk;

import android.widget.MediaController;

import java.util.Map;

/**
 * <code>SearchRequest</code> object helps to retrieve the lyrics which fit the given query in
 * ValvoTia database.
 * <p>
 * To construct this object, use builder instance after calling the builder method of {@link Valvotia}.
 *
 * @see Valvotia
 * @see SearchRequest.Builder
 */
public final class SearchRequest extends BaseRequest<SongList> implements Request<SongList> {

    /**
     * <code>Builder</code> for {@link SearchRequest}.
     */
    public static final class Builder extends BaseRequestBuilder<SongList, Builder> {

        /**
         * These are the parameter names sent to the server. Only album, artist, freeword,
         * postUserName and title have a matching "opt_" match-option key.
         */
        public static final String KEY_ALBUM = "key_album";
        public static final String KEY_ARTIST = "key_artist";
        public static final String KEY_ARTIST_ID = "key_artistId";
        public static final String KEY_COMPOSER = "key_composer";
        public static final String KEY_DURATION = "key_duration";
        public static final String KEY_FREEWORD = "key_freeword";
        public static final String KEY_INDEX = "index";
        public static final String KEY_ISRC = "key_isrc";
        public static final String KEY_IS_PRESING_DATA = "isPresingData";
        public static final String KEY_JANCODE = "key_jancode";
        public static final String KEY_LYRICS_ID = "key_lyricsId";
        public static final String KEY_LYRICS_TYPE = "lyricsType";
        public static final String KEY_MAX_COUNT = "maxCount";
        public static final String KEY_OPTION_ALBUM = "opt_album";
        public static final String KEY_OPTION_ARTIST = "opt_artist";
        public static final String KEY_OPTION_FREEWORD = "opt_freeword";
        public static final String KEY_OPTION_POST_USER_NAME = "opt_postUserName";
        public static final String KEY_OPTION_TITLE = "opt_title";
        public static final String KEY_POST_USER_ID = "key_postUserId";
        public static final String KEY_POST_USER_NAME = "key_postUserName";
        public static final String KEY_SORT = "sort";
        public static final String KEY_TITLE = "key_title";
        public static final String KEY_TRANSLATE_TO = "translate_to";
        public static final String KEY_WITH_ROMANIZED = "with_romanized";
        public static final String KEY_WITH_TRANSLATED = "with_translated";
        public static final String KEY_WRITER = "key_writer";

        /**
         * Public, unlike the other request builders, but normally obtained from
         * Valvotia.search() or load().
         */
        public Builder(Valvotia pl) {
            super(pl);
        }

        /**
         * Set the match option for the most recently set search key.
         */
        private Builder applyOption(String value) {
            // The option targets whichever key currentKey reports, so a match method must follow
            // its setter directly, e.g. setTitle("x").matchExact(). With no current key, the
            // option is dropped.
            String key = currentKey();
            if (key == null) {
                return self();
            }
            // Keys without an option parameter, such as composer or isrc, fall through the switch,
            // and the option is ignored.
            switch (key) {
                case KEY_ALBUM:
                    setAlbumOption(value);
                    break;
                case KEY_ARTIST:
                    setArtistOption(value);
                    break;
                case KEY_FREEWORD:
                    setPhraseOption(value);
                    break;
                case KEY_POST_USER_NAME:
                    setUserNameOption(value);
                    break;
                case KEY_TITLE:
                    setTitleOption(value);
                    break;
            }
            return self();
        }

        /**
         * Sort by ascending.
         *
         * @return this
         */
        public Builder ascending() {
            // "1" is the ascending sort code, as listed on sort().
            return sort("1");
        }

        /**
         * Build a <code>SearchRequest</code> object using this builder.
         *
         * @return A new request instance.
         */
        @Override
        public SearchRequest build() {
            return new SearchRequest(this);
        }

        /**
         * Sort by descending.
         *
         * @return this
         */
        public Builder descending() {
            // "2" is the descending sort code, as listed on sort().
            return sort("2");
        }

        /**
         * Bind the given view to the {@link Valvotia} instance of this builder.
         *
         * @param view The {@link LyricsListView} instance which the result sets into.
         * @return this
         */
        @SuppressWarnings("unused")
        public Builder into(LyricsListView view) {
            // Passes null as the media player control, so the shorter overload also calls
            // setMediaPlayerControl, with null.
            return into(view, null);
        }

        /**
         * Bind the given view to the {@link Valvotia} instance of this builder and set the
         * media player control for the animation.
         *
         * @param view               The {@link LyricsListView} instance which the result sets into.
         * @param mediaPlayerControl The {@link MediaController.MediaPlayerControl} instance to animate automatically.
         * @return this
         */
        @SuppressWarnings("unused")
        public Builder into(LyricsListView view, MediaController.MediaPlayerControl mediaPlayerControl) {
            // The control is set before the view is bound. The view shares this builder's
            // Valvotia and its observable.
            valvotia.getAnimationControl().setMediaPlayerControl(mediaPlayerControl);
            view.setValvotia(valvotia);
            return self();
        }

        /**
         * Bind the given view to the {@link Valvotia} instance of this builder.
         *
         * @param view The {@link LyricsScrollView} instance which the result sets into.
         * @return this
         */
        @SuppressWarnings("unused")
        public Builder into(LyricsScrollView view) {
            // Passes null as the media player control, so the shorter overload also calls
            // setMediaPlayerControl, with null.
            return into(view, null);
        }

        /**
         * Bind the given view to the {@link Valvotia} instance of this builder and set the
         * media player control for the animation.
         *
         * @param view               The {@link LyricsScrollView} instance which the result sets into.
         * @param mediaPlayerControl The {@link MediaController.MediaPlayerControl} instance to animate automatically.
         * @return this
         */
        @SuppressWarnings("unused")
        public Builder into(LyricsScrollView view, MediaController.MediaPlayerControl mediaPlayerControl) {
            // The control is set before the view is bound. The view shares this builder's
            // Valvotia and its observable.
            valvotia.getAnimationControl().setMediaPlayerControl(mediaPlayerControl);
            view.setValvotia(valvotia);
            return self();
        }

        /**
         * Sets the maximum number of songs to return.
         *
         * @param count the maximum count.
         * @return this
         */
        public Builder limit(int count) {
            return put(KEY_MAX_COUNT, count);
        }

        /**
         * Set the type of lyrics to load.
         *
         * @param type the type of lyrics to load. One of {@link Lyrics.Type#TEXT}, {@link Lyrics.Type#WORD} or {@link Lyrics.Type#LINE}.
         * @return the builder for the request.
         * @throws IllegalArgumentException when the given <i>lyricsType</i> is invalid.
         */
        public Builder load(Lyrics.Type type) throws IllegalArgumentException {
            // A null type throws NullPointerException from the switch. Any Type constant other
            // than the three listed throws IllegalArgumentException.
            switch (type) {
                case TEXT:
                case WORD:
                case LINE:
                    // Setting the lyrics type is what makes buildCall and extractSongs route
                    // lyrics through the observable.
                    return put(KEY_LYRICS_TYPE, type.value);
                default:
                    throw new IllegalArgumentException("Cannot load lyrics for type " + type);
            }
        }

        /**
         * The target must equal to search string.
         *
         * @return this
         */
        public Builder matchExact() {
            // Match codes: "0" is forward, "1" is partial and "2" is exact. Each applies to the
            // most recently set search key.
            return applyOption("2");
        }

        /**
         * The target must start from search string.
         *
         * @return this
         */
        public Builder matchForward() {
            return applyOption("0");
        }

        /**
         * The target include search string.
         *
         * @return this
         */
        public Builder matchPartial() {
            return applyOption("1");
        }

        @Override
        protected Builder self() {
            return this;
        }

        /**
         * Set the album name string.
         *
         * @param album The album name string.
         * @return this
         */
        @SuppressWarnings("UnusedDeclaration")
        public Builder setAlbum(String album) {
            return put(KEY_ALBUM, album);
        }

        /**
         * Set forward, partial, or exact match for the album name.
         *
         * @param matchOption The literal string which is supposed to indicate a match option.
         * @return this
         */
        @SuppressWarnings("unused")
        public Builder setAlbumOption(String matchOption) {
            return put(KEY_OPTION_ALBUM, matchOption);
        }

        /**
         * Set the artist name string.
         *
         * @param artist The artist name string.
         * @return this
         */
        @SuppressWarnings("unchecked")
        public Builder setArtist(String artist) {
            return (Builder)put(KEY_ARTIST, artist);
        }

        /**
         * Set the artist id of ValvoTia.
         *
         * @param artistId The artist id used by ValvoTia.
         * @return this
         */
        public Builder setArtistId(String artistId) {
            return (Builder)put(KEY_ARTIST_ID, artistId);
        }

        /**
         * Set forward, partial, or exact match for the artist name.
         *
         * @param matchOption The literal string which is supposed to indicate a match option.
         * @return this
         */
        @SuppressWarnings("unused")
        public Builder setArtistOption(String matchOption) {
            return put(KEY_OPTION_ARTIST, matchOption);
        }

        /**
         * Set the composer name.
         *
         * @param composer The composer name string.
         * @return this
         */
        public Builder setComposer(String composer) {
            return put(KEY_COMPOSER, composer);
        }

        /**
         * Set the duration of the track.
         *
         * @param duration The duration of the target track.
         * @return This
         */
        @SuppressWarnings("unused")
        public Builder setDuration(int duration) {
            // The int and long overloads share one key. No unit is enforced here.
            return put(KEY_DURATION, duration);
        }

        /**
         * Set the duration of the track.
         *
         * @param duration The duration of the target track.
         * @return This
         */
        @SuppressWarnings("unused")
        public Builder setDuration(long duration) {
            return put(KEY_DURATION, duration);
        }

        /**
         * Set the jancode (ean) string of the album.
         *
         * @param ean The jancode string for this request target.
         * @return this.
         */
        public Builder setEan(String ean) {
            return put(KEY_JANCODE, ean);
        }

        /**
         * Set the lyrics id of ValvoTia.
         *
         * @param id The lyrics id used by ValvoTia.
         * @return this
         */
        @SuppressWarnings("unused")
        public Builder setId(String id) {
            return put(KEY_LYRICS_ID, id);
        }

        /**
         * Set the isrc string of the track.
         *
         * @param isrc The isrc string for this request target.
         * @return this.
         */
        public Builder setIsrc(String isrc) {
            return put(KEY_ISRC, isrc);
        }

        /**
         * Set the phrase (freeword) string to search for.
         *
         * @param phrase The phrase (freeword) string.
         * @return this
         */
        @SuppressWarnings("unused")
        public Builder setPhrase(String phrase) {
            return put(KEY_FREEWORD, phrase);
        }

        /**
         * Set forward, partial, or exact match for the phrase (freeword).
         *
         * @param matchOption The literal string which is supposed to indicate a match option.
         * @return this
         */
        @SuppressWarnings("unused")
        public Builder setPhraseOption(String matchOption) {
            return put(KEY_OPTION_FREEWORD, matchOption);
        }

        /**
         * Set the track title name string.
         *
         * @param title The track title name string.
         * @return this
         */
        @SuppressWarnings("unchecked")
        public Builder setTitle(String title) {
            return (Builder)put(KEY_TITLE, title);
        }

        /**
         * Set forward, partial, or exact match for the track title name.
         *
         * @param matchOption The literal string which is supposed to indicate a match option.
         * @return this
         */
        @SuppressWarnings("unused")
        public Builder setTitleOption(String matchOption) {
            return put(KEY_OPTION_TITLE, matchOption);
        }

        /**
         * Set the contributor's id of ValvoTia.
         *
         * @param userId The contributor's id.
         * @return this
         */
        public Builder setUserId(String userId) {
            return put(KEY_POST_USER_ID, userId);
        }

        /**
         * Set the contributor's name string.
         *
         * @param userName The contributor's name string.
         * @return this
         */
        @SuppressWarnings("unused")
        public Builder setUserName(String userName) {
            return put(KEY_POST_USER_NAME, userName);
        }

        /**
         * Set forward, partial, or exact match for the contributor's name.
         *
         * @param matchOption The literal string which is supposed to indicate a match option.
         * @return this
         */
        @SuppressWarnings("unused")
        public Builder setUserNameOption(String matchOption) {
            return put(KEY_OPTION_POST_USER_NAME, matchOption);
        }

        /**
         * Set the writer name.
         *
         * @param writer The writer name string.
         * @return this
         */
        public Builder setWriter(String writer) {
            return put(KEY_WRITER, writer);
        }

        /**
         * Sets the number of songs to skip. For example, for paging.
         *
         * @param index the number of songs to skip.
         * @return this
         */
        public Builder skip(int index) {
            return put(KEY_INDEX, index);
        }

        /**
         * Sort order. "1" sort ascending order. "2" sort descending order.
         *
         * @param sortOption The literal string which will represent the sort option (1 is ascending, 2 is descending)
         * @return this
         */
        public Builder sort(String sortOption) {
            return put(KEY_SORT, sortOption);
        }

        /**
         * Include pre-release data.
         *
         * @return this
         */
        @SuppressWarnings("unused")
        public Builder withPresing() {
            // Only "1" is ever stored, and no method here removes it.
            return put(KEY_IS_PRESING_DATA, "1");
        }

        /**
         * Also retrieve romanized lyrics.
         *
         * @return this.
         */
        @SuppressWarnings({"unchecked", "unused"})
        public Builder withRomanization() {
            // Only "1" is ever stored, and no method here removes it.
            return put(KEY_WITH_ROMANIZED, "1");
        }

        /**
         * Also retrieve translated lyrics.
         *
         * @param translateTo The literal string which is supposed to indicate the language of translation.
         * @return this
         */
        @SuppressWarnings({"unchecked", "unused"})
        public Builder withTranslation(String translateTo) {
            // Both keys are always written together. translateTo is stored as given, even when
            // null.
            return put(KEY_WITH_TRANSLATED, "1").put(KEY_TRANSLATE_TO, translateTo);
        }
    }

    private SearchRequest(Builder b) {
        super(b);
    }

    /**
     * A key that is present but mapped to null counts as absent.
     */
    private static boolean hasLyricsType(Map<String, String> params) {
        return params.containsKey(Builder.KEY_LYRICS_TYPE) && params.get(Builder.KEY_LYRICS_TYPE) != null;
    }

    @Override
    TypedRequest<ApiResult<SongList>> buildCall() {
        final String deviceFingerprint = valvotia.deviceFingerprint;
        ApiRequest<SongList> request =
                new ApiRequest<SongList>(valvotia.clientAppId, valvotia.userId) {

                    @Override
                    protected ResultParser<SongList> createParser() {
                        return new SongListParser(deviceFingerprint);
                    }

                    @Override
                    public String getPath() {
                        return "/api/GetValvoTiaData.php";
                    }

                    @Override
                    public String getQuery() {
                        return null;
                    }
                };
        request.setParams(params);
        // For lyrics searches, the observable is reset to null when the call is built. Observers
        // therefore see null before the new lyrics arrive, and a result without lyrics leaves it
        // null.
        if (hasLyricsType(params)) {
            valvotia.getLyricsObservable().change(null);
        }
        return request;
    }

    @Override
    Object parseResult(ApiResult rawResult) {
        return extractSongs(rawResult);
    }

    SongList extractSongs(ApiResult<SongList> rawResult) {
        SongList songs;
        if (rawResult.value != null) {
            songs = rawResult.value;
        } else {
            Logger2.warnMessage("no songs found in the response");
            songs = SongList.empty();
        }

        // Only the first song is delivered to observers. If Lyrics.fromSong returns null, the list
        // stays unchanged and the observable keeps its null.
        if (hasLyricsType(params) && songs.size() > 0) {
            Song s = songs.get(0);
            if (s != null) {
                Lyrics l = Lyrics.fromSong(s);
                if (l != null) {
                    // The first song is replaced by a copy without its plain, romanized and
                    // translated lyrics before observers are notified, so the lyrics reach callers
                    // only through the observable.
                    songs.set(0, new Song.Builder(s).setLyrics((KaraokeText)null).setRomanizedLyrics((KaraokeText)null).setTranslatedLyrics((KaraokeText)null).build());
                    valvotia.getLyricsObservable().change(l);
                }
            }
        }

        return songs;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void execute(OnSuccess onSuccess) {
        super.execute(onSuccess);
    }

    @Override
    public void execute(OnSuccess onSuccess, OnFailure onFailure) {
        super.execute(onSuccess, onFailure);
    }

    @Override
    public void execute(OnSuccess onSuccess, OnFailure onFailure, OnCancel onCancel) {
        super.execute(onSuccess, onFailure, onCancel);
    }

    @Override
    public boolean isRunning() {
        return super.isRunning();
    }
}
