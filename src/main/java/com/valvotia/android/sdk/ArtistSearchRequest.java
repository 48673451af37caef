/*
 * Builds and runs the artist-list search call. Builder collects query parameters through put under
 * the KEY_ constants, and build() hands them to this request. buildCall() then creates an
 * ApiRequest aimed at the artist-list path, with an ArtistSearchParser and those parameters. The
 * parsed ApiResult comes back through parseResult, which swaps a missing value for a not-found
 * sentinel. The overridden cancel, execute and isRunning methods only forward to BaseRequest.
 */
package com.valvotia.android.sdk;

public final class ArtistSearchRequest extends BaseRequest<ArtistList> implements Request<ArtistList> {

    ArtistSearchRequest(Builder builder) {
        super(builder);
    }

    @Override
    TypedRequest<ApiResult<ArtistList>> buildCall() {
        // The anonymous subclass fixes the endpoint path, the parser, and a null query, so all
        // search input travels through setParams.
        ApiRequest<ArtistList> apiRequest = new ApiRequest<ArtistList>(this.valvotia.clientAppId, this.valvotia.userId) {

            @Override // com.valvotia.android.sdk.ApiRequest
            protected ResultParser<ArtistList> createParser() {
                return new ArtistSearchParser();
            }

            @Override // com.valvotia.android.sdk.ApiRequest
            public String getPath() {
                return "/api/GetArtistList.php";
            }

            @Override // com.valvotia.android.sdk.ApiRequest
            public String getQuery() {
                return null;
            }
        };
        // Parameters are attached after construction, so the request carries whatever the
        // builder's params held when buildCall ran.
        apiRequest.setParams(this.params);
        return apiRequest;
    }

    @Override // com.valvotia.android.sdk.BaseRequest
    Object parseResult(ApiResult apiResult) {
        return extractArtists(apiResult);
    }

    /**
     * Never returns null: a result without a value is logged and replaced by
     * ArtistList.notFound(), whose counts are -1.
     */
    ArtistList extractArtists(ApiResult<ArtistList> apiResult) {
        if (apiResult.value != null) {
            return apiResult.value;
        }
        Logger2.warnMessage("no artists found in the response");
        return ArtistList.notFound();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override // com.valvotia.android.sdk.Request
    public void execute(Request.OnSuccess onSuccess) {
        super.execute(onSuccess);
    }

    @Override // com.valvotia.android.sdk.Request
    public void execute(Request.OnSuccess onSuccess, Request.OnFailure onFailure) {
        super.execute(onSuccess, onFailure);
    }

    @Override // com.valvotia.android.sdk.Request
    public void execute(Request.OnSuccess onSuccess, Request.OnFailure onFailure, Request.OnCancel onCancel) {
        super.execute(onSuccess, onFailure, onCancel);
    }

    @Override // com.valvotia.android.sdk.BaseRequest
    public boolean isRunning() {
        return super.isRunning();
    }

    public static final class Builder extends BaseRequest.BaseRequestBuilder {
        public static final String KEY_ARTIST = "key_artist";

        public static final String KEY_ARTIST_ID = "key_artistId";

        public static final String KEY_INDEX = "index";

        public static final String KEY_MAX_COUNT = "maxCount";

        public static final String KEY_OPTION_ARTIST = "opt_artist";

        public static final String KEY_SORT = "sort";

        Builder(Valvotia valvotia) {
            super(valvotia);
        }

        /**
         * The option applies only when currentKey() is KEY_ARTIST, so call a match method right
         * after setArtist. In any other position it changes nothing and reports no error.
         */
        private Builder applyOption(String option) {
            String currentKey = currentKey();
            if (currentKey == null) {
                return returnThis();
            }
            if (currentKey.equals(KEY_ARTIST)) {
                setArtistOption(option);
            }
            return returnThis();
        }

        /**
         * The sort codes are "1" for ascending and "2" for descending; sort(String) also accepts
         * any other value without checking it.
         */
        public Builder ascending() {
            return sort("1");
        }

        Builder returnThis() {
            return this;
        }

        @Override
        public ArtistSearchRequest build() {
            return new ArtistSearchRequest(this);
        }

        public Builder descending() {
            return sort("2");
        }

        @Override // com.valvotia.android.sdk.Request.Builder
        public void execute(Request.OnSuccess onSuccess) {
            super.execute(onSuccess);
        }

        @Override // com.valvotia.android.sdk.Request.Builder
        public void execute(Request.OnSuccess onSuccess, Request.OnFailure onFailure) {
            super.execute(onSuccess, onFailure);
        }

        @Override // com.valvotia.android.sdk.Request.Builder
        public void execute(Request.OnSuccess onSuccess, Request.OnFailure onFailure, Request.OnCancel onCancel) {
            super.execute(onSuccess, onFailure, onCancel);
        }

        /**
         * limit and skip store their int under "maxCount" and "index"; nothing here checks that
         * the values are in range.
         */
        public Builder limit(int i) {
            return (Builder) put(KEY_MAX_COUNT, i);
        }

        /**
         * The match codes are "2" for exact, "0" for forward and "1" for partial; for example,
         * setArtist("a").matchExact() also stores opt_artist = "2".
         */
        public Builder matchExact() {
            return applyOption("2");
        }

        public Builder matchForward() {
            return applyOption("0");
        }

        public Builder matchPartial() {
            return applyOption("1");
        }

        /**
         * self() returns this same Builder instance to BaseRequestBuilder.
         */
        @Override // com.valvotia.android.sdk.BaseRequest.BaseRequestBuilder
        BaseRequest.BaseRequestBuilder self() {
            return returnThis();
        }

        /**
         * Calling this immediately before a match method lets that method's option be recorded.
         */
        public Builder setArtist(String value) {
            return (Builder) put(KEY_ARTIST, value);
        }

        public Builder setArtistId(String value) {
            return (Builder) put(KEY_ARTIST_ID, value);
        }

        public Builder setArtistOption(String value) {
            return (Builder) put(KEY_OPTION_ARTIST, value);
        }

        public Builder skip(int i) {
            return (Builder) put(KEY_INDEX, i);
        }

        public Builder sort(String value) {
            return (Builder) put(KEY_SORT, value);
        }
    }
}
