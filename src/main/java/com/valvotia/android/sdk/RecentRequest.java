/*
 * Fetches the list of recently added lyrics. The nested Builder records skip and limit as index
 * and maxCount entries, and build() creates the request from it. buildCall targets the new-lyrics
 * endpoint with the owning Valvotia's app id, user id and device fingerprint, and parses the reply
 * with a SongListParser. parseResult returns the parsed SongList, or an empty list with a logged
 * warning when the result holds none. The execute, cancel and isRunning overrides only hand off to
 * the base classes.
 */
package com.valvotia.android.sdk;

/**
 * Request instance to retrieve recently added lyrics.
 */
public final class RecentRequest extends BaseRequest<SongList> implements Request<SongList> {

    /**
     * Builder class which helps construct a <code>RecentRequest</code> object.
     */
    public static final class Builder extends BaseRequestBuilder {

        /**
         * Keys written by skip and limit; calling skip(40).limit(20) stores index=40 and
         * maxCount=20.
         */
        public static final String KEY_INDEX = "index";
        public static final String KEY_MAX_COUNT = "maxCount";

        /**
         * Package-private; instances come from Valvotia.recent().
         */
        Builder(Valvotia pl) {
            super(pl);
        }

        Builder returnThis() {
            return this;
        }

        /**
         * Build a <code>RecentRequest</code> object using this builder.
         *
         * @return A new request instance.
         */
        @Override
        public RecentRequest build() {
            return new RecentRequest(this);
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
            // The cast is needed because put returns the base builder type, and chained calls must
            // stay on this Builder.
            return (Builder) put(KEY_MAX_COUNT, count);
        }

        @Override
        BaseRequestBuilder self() {
            return returnThis();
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
    }

    RecentRequest(Builder b) {
        super(b);
    }

    @Override
    TypedRequest<ApiResult<SongList>> buildCall() {
        // Held in a final local so the anonymous ApiRequest can capture it; its value is fixed at
        // the time buildCall runs.
        final String deviceFingerprint = valvotia.deviceFingerprint;
        ApiRequest<SongList> request = new ApiRequest<SongList>(valvotia.clientAppId, valvotia.userId) {

            @Override
            protected ResultParser<SongList> createParser() {
                // A fresh parser is created per call, carrying the fingerprint captured above.
                return new SongListParser(deviceFingerprint);
            }

            @Override
            public String getPath() {
                return "/api/GetNewLyricsList.php";
            }

            @Override
            public String getQuery() {
                // The query string stays null; parameters travel through setParams instead.
                return null;
            }
        };
        // Passes along the parameters collected by the builder, including any index and maxCount.
        request.setParams(params);
        return request;
    }

    @Override
    Object parseResult(ApiResult rawResult) {
        // Delegates to extractSongs, treating the raw ApiResult as one holding a SongList.
        return extractSongs(rawResult);
    }

    /**
     * Expects a non-null rawResult; a null value is replaced by SongList.empty() after a warning,
     * so the method never returns null.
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
