/*
 * Runs typed HTTP calls. execute builds an HttpRequest from a RequestSpec (scheme and host) and a
 * TypedRequest (method, path, query, body, parser). It then passes the request through the request
 * interceptors, sends it, passes the response through the response interceptors, rejects a
 * non-successful status and parses the body. enqueue runs the same execute on an executor and
 * reports the outcome to a ResultCallback from the FutureTask's done hook. The client's proxy and
 * both timeouts go into every built request, and once a response exists it is disconnected on
 * every exit path.
 */
package com.valvotia.android.sdk;

import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class ApiClient {
    private final String baseUrl;
    private Proxy proxy;
    private int connectTimeout;
    private int readTimeout;
    /**
     * Run in list order on each built request before it is sent; the first interceptor to throw
     * stops the rest and aborts the call.
     */
    private List<ThrowingConsumer<HttpRequest>> requestInterceptors;
    /**
     * Run in list order on each response before the status check, so they also see error
     * responses.
     */
    private List<ThrowingConsumer<HttpResponse2>> responseInterceptors;

    /**
     * Only parsing failures reach here; an IOException from the parser is rethrown as
     * ApiIoException with the same message and the original as cause.
     */
    private static <T> T parseResponse(HttpResponse2 response, ResponseHandler<T> parser) throws ApiIoException {
        try {
            return response.parse(parser);
        } catch (IOException e) {
            throw new ApiIoException(e.getMessage(), e);
        }
    }

    private <T> Future<T> enqueueInternal(final RequestSpec spec, final TypedRequest<T> request, Executor executor, final ResultCallback<T> callback) {
        Callable<T> task = new Callable<T>() {
            @Override
            public T call() throws Exception {
                return ApiClient.this.execute(spec, request);
            }
        };
        // done runs once the task completes, fails or is cancelled; get then returns the result or
        // throws, and each outcome maps to one callback method.
        FutureTask<T> armor = new FutureTask<T>(task) {
            public void done() {
                if (callback == null) {
                    return;
                }
                try {
                    callback.onSuccess(this.get());
                } catch (CancellationException | InterruptedException ex) {
                    callback.onCancelled();
                } catch (ExecutionException ex) {
                    // A cause that is no IOException is wrapped, so every failure reaches the callback.
                    Throwable cause = ex.getCause();
                    callback.onFailure(cause instanceof IOException ? (IOException) cause : new IOException(cause));
                } catch (IOException ex) {
                    // Reached when onSuccess itself throws, so a callback's own IOException is
                    // reported through onFailure of the same callback.
                    callback.onFailure(ex);
                }
            }
        };
        // A null executor falls back to the shared Dispatchers.EXECUTOR; enqueue always passes
        // null here.
        if (executor == null) {
            executor = Dispatchers.EXECUTOR;
        }

        executor.execute(armor);
        // Cancelling the returned Future before it finishes triggers done, where get throws
        // CancellationException and onCancelled is called.
        return armor;
    }

    private void interceptRequest(HttpRequest request) throws IOException {
        for (ThrowingConsumer<HttpRequest> interceptor : requestInterceptors) {
            try {
                interceptor.accept(request);
            } catch(IOException e) {
                throw e;
            } catch (Exception e) {
                // Any other exception, unchecked ones included, is wrapped, so interceptor
                // failures leave this method as IOException.
                throw new IOException(e);
            }
        }
    }

    private void interceptResponse(HttpResponse2 response) throws IOException {
        for (ThrowingConsumer<HttpResponse2> interceptor : responseInterceptors) {
            try {
                interceptor.accept(response);
            } catch(IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    private <T> HttpRequest buildRequest(RequestSpec spec, TypedRequest<T> request) {
        Preconditions.checkNotNull(spec);
        Preconditions.checkNotNull(request);
        HttpRequest.RequestBuilder requestBuilder = new HttpRequest.RequestBuilder()
                .setScheme(spec.getScheme())
                .setHost(spec.getHost())
                .setMethod(request.getMethod())
                .setPath(request.getPath())
                .setQuery(request.getQuery())
                .setBody(request.getBody(), request.getMediaType())
                .setAccept(request.getAccept())
                .setAcceptCharset(CachePolicy.DEFAULT)
                .setAcceptLanguage(Locale.getDefault())
                .setUserAgent(baseUrl)
                .setProxy(proxy)
                .setConnectTimeout(connectTimeout)
                .setReadTimeout(readTimeout);
        // These hooks run after the defaults, and the request's hook runs after the spec's, so a
        // TypedRequest can override anything the spec or the client set.
        if (spec instanceof RequestConfigurable) {
            ((RequestConfigurable) spec).configure(requestBuilder);
        }
        if (request instanceof RequestConfigurable) {
            ((RequestConfigurable) request).configure(requestBuilder);
        }
        return requestBuilder.build();
    }

    private static HttpResponse2 executeRequest(HttpRequest request) throws ExecuteException {
        try {
            return request.execute();
        } catch (IOException e) {
            throw new ExecuteException(e.getMessage(), e);
        }
    }

    private static void ensureSuccessful(HttpResponse2 response) throws HttpStatusException {
        if (response.isSuccessful()) {
            return;
        }
        // body stays null if reading it throws, so the status code and message are still reported.
        String body = null;
        try {
            body = response.getBodyString();
        } catch (Throwable ignored) {
        }
        throw new HttpStatusException(response.getStatusCode(), response.getStatusMessage(), body);
    }

    public ApiClient(String baseUrl) {
        // Both timeouts start at 20000 and, like the proxy, are copied into each request by
        // buildRequest.
        this.connectTimeout = 20000;
        this.readTimeout = 20000;
        this.requestInterceptors = new ArrayList<>();
        this.responseInterceptors = new ArrayList<>();
        this.baseUrl = baseUrl;
    }

    public <T> T execute(RequestSpec spec, TypedRequest<T> request) throws IOException {
        HttpRequest httpRequest = buildRequest(spec, request);
        // Request interceptors run before the try block, so a failing one leaves no response to
        // disconnect.
        interceptRequest(httpRequest);
        HttpResponse2 response = null;
        try {
            response = executeRequest(httpRequest);
            interceptResponse(response);
            ensureSuccessful(response);
            // Parsing happens inside the try, so the body is read before finally disconnects the
            // response.
            return parseResponse(response, request.getParser());
        } finally {
            if (response != null) {
                response.disconnect();
            }
        }
    }

    public <T> Future<T> enqueue(RequestSpec spec, TypedRequest<T> request, ResultCallback<T> callback) {
        return enqueueInternal(spec, request, null, callback);
    }
}
