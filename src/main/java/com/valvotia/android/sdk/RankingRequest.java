package com.valvotia.android.sdk;

/**
 * Request instance to retrieve the songs which are ranking in the chart.
 */
public final class RankingRequest extends BaseRequest<SongList> implements Request<SongList> {

    /**
     * Builder class which helps construct a <code>RankingRequest</code> object.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static final class Builder extends BaseRequestBuilder {

        // kind and term accept any string, and no check is made here. albums/artists/tracks and
        // daily/weekly/monthly are shortcuts for the literal values they pass.
        public static final String KEY_INDEX = "index";
        public static final String KEY_KIND = "kind";
        public static final String KEY_MAX_COUNT = "maxCount";
        public static final String KEY_TERM = "term";

        // Package-private; instances come from Valvotia.ranking().
        Builder(Valvotia pl) {
            super(pl);
        }

        /**
         * Set to retrieve popular albums.
         *
         * @return this
         */
        public Builder albums() {
            // Each kind shortcut and each term shortcut writes the same key as setKind or setTerm.
            return setKind("album");
        }

        /**
         * Set to retrieve popular artists.
         *
         * @return this
         */
        public Builder artists() {
            return setKind("artist");
        }

        // Supplies the concrete type for self().
        Builder returnThis() {
            return this;
        }

        /**
         * Build a <code>RankingRequest</code> object using this builder.
         *
         * @return A new request instance.
         */
        @Override
        public RankingRequest build() {
            return new RankingRequest(this);
        }

        /**
         * Set to retrieve songs which are ranking in charts for the day.
         *
         * @return this
         */
        public Builder daily() {
            return setTerm("day");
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

        /**
         * Sets the maximum number of songs to return.
         *
         * @param count the maximum count.
         * @return this
         */
        public Builder limit(int count) {
            // The cast is needed because BaseRequestBuilder is used raw here, so put returns the
            // base builder type.
            return (Builder) put(KEY_MAX_COUNT, count);
        }

        /**
         * Set to retrieve songs which are ranking in charts for the month.
         *
         * @return this
         */
        public Builder monthly() {
            return setTerm("month");
        }

        @Override
        BaseRequestBuilder self() {
            return returnThis();
        }

        /**
         * Set the kind to retrieve such as "track", "artist", or "album".
         *
         * @param kind The literal string which is supposed to specify the kind target.
         * @return this
         */
        public Builder setKind(String kind) {
            // The string is stored as given; an unsupported kind is only detectable from the
            // server response.
            return (Builder) put(KEY_KIND, kind);
        }

        /**
         * Set the term to retrieve such as "day", "week", or "month".
         *
         * @param term The literal string which is supposed to specify the term target.
         * @return this
         */
        public Builder setTerm(String term) {
            // The string is stored as given, with the same rules as setKind.
            return (Builder) put(KEY_TERM, term);
        }

        /**
         * Sets the number of songs to skip. For example, for paging.
         *
         * @param index the number of songs to skip.
         * @return this
         */
        public Builder skip(int index) {
            return (Builder) put(KEY_INDEX, index);
        }

        /**
         * Set to retrieve popular songs.
         *
         * @return this
         */
        public Builder tracks() {
            return setKind("track");
        }

        /**
         * Set to retrieve songs which are ranking in charts for the week.
         *
         * @return this
         */
        public Builder weekly() {
            return setTerm("week");
        }

    }

    RankingRequest(Builder b) {
        super(b);
    }

    @Override
    TypedRequest<ApiResult<SongList>> buildCall() {
        // Read once when the call is built. The parser created below uses this value.
        final String deviceFingerprint = valvotia.deviceFingerprint;
        ApiRequest<SongList> request = new ApiRequest<SongList>(valvotia.clientAppId, valvotia.userId) {

            @Override
            protected ResultParser<SongList> createParser() {
                return new SongListParser(deviceFingerprint);
            }

            @Override
            public String getPath() {
                return "/api/GetRankingData.php";
            }

            @Override
            public String getQuery() {
                // No query string is used. All parameters travel through setParams below.
                return null;
            }
        };
        // params holds kind, term, index and maxCount as collected by the builder.
        request.setParams(params);
        return request;
    }

    @Override
    Object parseResult(ApiResult rawResult) {
        return extractSongs(rawResult);
    }

    /**
     * When the result value is null, a warning is logged and an empty list is returned, so callers
     * never receive null from here.
     */
    SongList extractSongs(ApiResult<SongList> rawResult) {
        SongList songs;
        if (rawResult.value != null) {
            songs = rawResult.value;
        } else {
            Logger2.warnMessage("no songs found in the response");
            songs = SongList.empty();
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
