/*
 * Fetches the list of pre-released songs. The nested Builder gathers paging values (index and
 * maxCount) through put, and build() passes them to a new request. buildCall then wraps them in an
 * ApiRequest for the early-release endpoint, using the owning Valvotia's app id, user id and
 * device fingerprint. A SongListParser reads the response, and parseResult unwraps it into a
 * SongList, falling back to an empty list when no value came back. The execute, cancel and
 * isRunning overrides here only call their super versions.
 */
package com.valvotia.android.sdk;

/**
 * Request instance to retrieve the pre-released songs.
 */
public final class PrereleaseRequest extends BaseRequest<SongList> implements Request<SongList> {

    /**
     * Builder class which helps construct a <code>PrereleaseRequest</code> object.
     */
    public static final class Builder extends BaseRequestBuilder {

        /**
         * Parameter names under which skip and limit store their values; for example
         * skip(20).limit(10) leaves index=20 and maxCount=10 in the parameters.
         */
        public static final String KEY_INDEX = "index";
        public static final String KEY_MAX_COUNT = "maxCount";

        Builder(Valvotia pl) {
            super(pl);
        }

        Builder returnThis() {
            return this;
        }

        /**
         * Build a <code>PrereleaseRequest</code> object using this builder.
         *
         * @return A new request instance.
         */
        @Override
        public PrereleaseRequest build() {
            return new PrereleaseRequest(this);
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
        @SuppressWarnings("unused")
        public Builder limit(int count) {
            // put returns the base builder type here, so the result is cast back to keep chained
            // calls on this Builder.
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
        @SuppressWarnings("unused")
        public Builder skip(int index) {
            return (Builder) put(KEY_INDEX, index);
        }
    }

    PrereleaseRequest(Builder b) {
        super(b);
    }

    @Override
    TypedRequest<ApiResult<SongList>> buildCall() {
        // Copied into a final local so the anonymous ApiRequest below can capture it; the value is
        // read once, when buildCall runs.
        final String deviceFingerprint = valvotia.deviceFingerprint;
        ApiRequest<SongList> request = new ApiRequest<SongList>(valvotia.clientAppId, valvotia.userId) {

            @Override
            protected ResultParser<SongList> createParser() {
                // Each call yields a new parser bound to the fingerprint captured above.
                return new SongListParser(deviceFingerprint);
            }

            @Override
            public String getPath() {
                return "/api/GetEarlyReleaseList.php";
            }

            @Override
            public String getQuery() {
                // No query string is built here; the parameters are attached separately through
                // setParams below.
                return null;
            }
        };
        // Attaches this request's parameters, such as the index and maxCount values set through
        // skip and limit.
        request.setParams(params);
        return request;
    }

    @Override
    Object parseResult(ApiResult rawResult) {
        // The raw ApiResult is handed on to the typed extractSongs as an unchecked conversion.
        return extractSongs(rawResult);
    }

    /**
     * rawResult must be non-null; a null value inside it is logged as a warning and turned into
     * SongList.empty(), so callers always get a list.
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
