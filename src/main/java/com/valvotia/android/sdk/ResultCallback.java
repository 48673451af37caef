/*
 * Receives the outcome of an enqueued call: success, failure or cancellation.
 */
package com.valvotia.android.sdk;

import java.io.IOException;

public interface ResultCallback<T> {
    void onFailure(IOException e);

    void onSuccess(T result) throws IOException;

    void onCancelled();
}
