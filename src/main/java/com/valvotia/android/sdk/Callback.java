package com.valvotia.android.sdk;

/**
 * A handler that takes an argument and answers a result, such as whether a gesture was consumed.
 */
interface Callback<A, R> {
    R call(A argument);
}
