package com.valvotia.android.sdk;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * A request built by a {@link BaseRequestBuilder}: it sends its call through the Valvotia
 * instance's ApiClient and delivers the parsed result, or the failure, on the main thread.
 *
 * @param <T> the result type.
 */
public abstract class BaseRequest<T> {
    final Valvotia valvotia;
    final Map<String, String> params;
    private Future<?> running;

    BaseRequest(BaseRequestBuilder<T, ?> builder) {
        this.valvotia = builder.valvotia;
        this.params = builder.params.toMap();
    }

    abstract TypedRequest<ApiResult<T>> buildCall();

    abstract Object parseResult(ApiResult rawResult);

    @SuppressWarnings("unchecked")
    public T execute() throws IOException {
        ApiResult<T> result = valvotia.apiClient.execute(valvotia.requestSpec, buildCall());
        result.throwIfError();
        return (T) parseResult(result);
    }

    public void execute(Request.OnSuccess<T> onSuccess) {
        execute(onSuccess, null, null);
    }

    public void execute(Request.OnSuccess<T> onSuccess, Request.OnFailure onFailure) {
        execute(onSuccess, onFailure, null);
    }

    /**
     * Runs on Dispatchers.EXECUTOR; a null callback ignores its event. An error status from the API
     * is a failure.
     */
    public void execute(final Request.OnSuccess<T> onSuccess, final Request.OnFailure onFailure,
                        final Request.OnCancel onCancel) {
        running = valvotia.apiClient.enqueue(valvotia.requestSpec, buildCall(), new ResultCallback<ApiResult<T>>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(ApiResult<T> result) throws IOException {
                result.throwIfError();
                final T value = (T) parseResult(result);
                LyricsUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onSuccess != null) {
                            onSuccess.onSuccess(value);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final IOException e) {
                LyricsUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFailure != null) {
                            onFailure.onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onCancelled() {
                LyricsUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onCancel != null) {
                            onCancel.onCancel();
                        }
                    }
                });
            }
        });
    }

    public void cancel() {
        if (running != null) {
            running.cancel(true);
        }
    }

    public boolean isRunning() {
        return running != null && !running.isDone();
    }

    /**
     * Collects the request's parameters; the last key set is the one a match option applies to.
     *
     * @param <T> the result type.
     * @param <B> the concrete builder, returned by every setter.
     */
    public abstract static class BaseRequestBuilder<T, B extends BaseRequestBuilder<T, B>> {
        final Valvotia valvotia;
        final RequestParams params = new RequestParams();

        BaseRequestBuilder(Valvotia valvotia) {
            this.valvotia = Preconditions.checkNotNull(valvotia, "valvotia is null");
        }

        abstract B self();

        public abstract BaseRequest<T> build();

        /** The key of the last value stored, or null when the last put was skipped. */
        String currentKey() {
            return params.getLastKey();
        }

        B put(String key, int value) {
            params.put(key, value);
            return self();
        }

        B put(String key, long value) {
            params.put(key, value);
            return self();
        }

        B put(String key, Object value) {
            params.put(key, value);
            return self();
        }

        public void execute(Request.OnSuccess<T> onSuccess) {
            build().execute(onSuccess);
        }

        public void execute(Request.OnSuccess<T> onSuccess, Request.OnFailure onFailure) {
            build().execute(onSuccess, onFailure);
        }

        public void execute(Request.OnSuccess<T> onSuccess, Request.OnFailure onFailure, Request.OnCancel onCancel) {
            build().execute(onSuccess, onFailure, onCancel);
        }
    }
}
