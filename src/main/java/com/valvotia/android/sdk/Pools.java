/*
 * Fixed-size object pool kept as a stack: release pushes an instance, and acquire pops the most
 * recently released one or returns null when the pool is empty.
 */
package com.valvotia.android.sdk;

final class Pools {

  static class SimplePool<T> {

    private final Object[] items;

    private int size;

    SimplePool(int maxPoolSize) {
      if (maxPoolSize <= 0) {
        throw new IllegalArgumentException("The max pool size must be > 0");
      }
      items = new Object[maxPoolSize];
    }

    @SuppressWarnings("unchecked")
    public T acquire() {
      if (size > 0) {
        final int lastPooledIndex = size - 1;
        T instance = (T) items[lastPooledIndex];
        items[lastPooledIndex] = null;
        size--;
        return instance;
      }

      return null;
    }

    public boolean release(T instance) {
      // Identity check over the filled slots, so releasing the same instance twice throws; with
      // all slots filled, e.g. size 2 of maxPoolSize 2, release returns false and keeps nothing.
      if (contains(instance)) {
        throw new IllegalStateException("Already in the pool!");
      }
      if (size < items.length) {
        items[size] = instance;
        size++;
        return true;
      }
      return false;
    }

    private boolean contains(T instance) {
      for (int i = 0; i < size; i++) {
        if (items[i] == instance) {
          return true;
        }
      }
      return false;
    }

  }
}
