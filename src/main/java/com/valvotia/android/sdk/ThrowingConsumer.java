/*
 * One-argument callback like java.util.function.Consumer, except that accept may throw checked
 * exceptions.
 */
package com.valvotia.android.sdk;

public interface ThrowingConsumer<T> {
   void accept(T value) throws Exception;
}
