/*
 * Holds one value and tells registered observers when it changes, posting each round of callbacks
 * to the given Handler or, without one, through LyricsUtils.postToMainThread. The object's lock
 * guards the value and the observer list, but callbacks run outside it from a copied array, so
 * observers may register or unregister while being notified. Registering also calls the observer
 * at once with the current value, on the caller's thread.
 */
package com.valvotia.android.sdk;

import android.os.Handler;

import java.util.Vector;

final class MainThreadObservable<T> implements Valvotia.Observable<T> {

  private T value;

  private final Vector<Valvotia.Observer<T>> observers = new Vector<Valvotia.Observer<T>>();
  private final Handler handler;

  MainThreadObservable(T value, Handler handler) {
    this.value = value;
    this.handler = handler;
  }

  MainThreadObservable(Handler handler) {
    this(null, handler);
  }

  MainThreadObservable() {
    this(null, null);
  }

  @Override
  public void change(final T newValue) {
    final Valvotia.Observer[] snapshot;

    synchronized (this) {
      // Compares references: setting the same instance again does nothing, while an equal but
      // distinct object still notifies.
      if (value == newValue) {
        return;
      }
      value = newValue;
      snapshot = new Valvotia.Observer[observers.size()];
      observers.toArray(snapshot);
    }

    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // Runs the most recently registered observer first.
        for (int i = snapshot.length - 1; i >= 0; i--) {
          Valvotia.Observer observer = snapshot[i];
          if (observer != null) {
            observer.onChanged(newValue);
          }
        }
      }
    };
    if (handler != null) {
      handler.post(runnable);
    } else {
      LyricsUtils.postToMainThread(runnable);
    }
  }

  @Override
  public synchronized T get() {
    return value;
  }

  @Override
  public synchronized boolean hasObservers() {
    return observers.size() > 0;
  }

  @Override
  public void registerObserver(Valvotia.Observer<T> observer) {
    T value;
    synchronized (this) {
      if (!observers.contains(observer)) {
        observers.add(observer);
      }
      value = this.value;
    }
    // Emits the current value missed before registration.
    observer.onChanged(value);
  }

  @Override
  public synchronized void unregisterObserver(Valvotia.Observer<T> observer) {
    observers.remove(observer);
  }

}
