package com.valvotia.android.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of {@link Valvotia.Observable} which is not thread-safe.
 *
 * @param <T> A type of the observable value.
 */
final class ObservableValue<T> implements Valvotia.Observable<T> {

  private T value;

  private final boolean hasInitialValue;

  private boolean changed;

  private final List<Valvotia.Observer<T>> observers = new ArrayList<Valvotia.Observer<T>>();

  private SizeListener sizeListener;

  /**
   * With an initial value, every registerObserver call delivers the current value at once, even
   * when that value is null.
   */
  ObservableValue(T value) {
    this.value = value;
    hasInitialValue = true;
  }

  ObservableValue() {
    hasInitialValue = false;
  }

  void markChanged() {
    changed = true;
  }

  void setSizeListener(SizeListener sizeListener) {
    this.sizeListener = sizeListener;
  }

  @Override
  public void change(T newValue) {
    // Values are compared by reference, so an equal but distinct object still notifies.
    // markChanged forces one notification even for the same reference, and the flag is cleared
    // here.
    if (changed || value != newValue) {
      value = newValue;
      changed = false;
      // The list is copied when the round starts, so observers registered during the round are
      // not called in it.
      List<Valvotia.Observer<T>> snapshot = new ArrayList<Valvotia.Observer<T>>(observers);
      for (int i = 0, length = snapshot.size(); i < length; i++) {
        snapshot.get(i).onChanged(newValue);
      }
    }
  }

  @Override
  public T get() {
    return value;
  }

  @Override
  public boolean hasObservers() {
    return observers.size() > 0;
  }

  @Override
  public void registerObserver(Valvotia.Observer<T> observer) {
    // The size listener fires only when the list actually changes. A duplicate registration still
    // receives the current value below.
    if (!observers.contains(observer)) {
      observers.add(observer);
      if (sizeListener != null) {
        sizeListener.onSizeChanged(observers.size());
      }
    }
    if (hasInitialValue) {
      // Emits the current value missed before registration.
      observer.onChanged(value);
    }
  }

  @Override
  public void unregisterObserver(Valvotia.Observer<T> observer) {
    if (observers.remove(observer)) {
      if (sizeListener != null) {
        sizeListener.onSizeChanged(observers.size());
      }
    }
  }


  interface SizeListener {

    void onSizeChanged(int size);

  }

}
