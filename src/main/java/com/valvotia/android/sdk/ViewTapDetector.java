/*
 * Turns touch events fed to dispatchTouchEvent into gesture callbacks for a ViewGroup. Taps are
 * hit-tested against the container's children, and the handler receives the child's index and
 * view; scrolls pass the container itself. The handler's Boolean result becomes the gesture
 * method's return value. With no handler, or no child under the point, the gesture reports false.
 */
package com.valvotia.android.sdk;

import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

final class ViewTapDetector extends GestureDetector.SimpleOnGestureListener {
    private final GestureDetector detector;
    private final ViewGroup container;
    private Callback<View, Boolean> scrollHandler;
    private Callback<android.util.Pair<Integer, View>, Boolean> singleTapHandler;
    private Callback<android.util.Pair<Integer, View>, Boolean> doubleTapHandler;

    // topmost child whose translated bounds contain the point
    private android.util.Pair<Integer, View> findChildAt(float xLoc, float yLoc) {
        // Scanning from the last index first picks later children, which the default drawing order
        // draws over earlier ones. Edges count as inside, and only translation is applied, not
        // scale or rotation.
        for (int i = container.getChildCount() - 1; i >= 0; --i) {
            View child = container.getChildAt(i);
            if (child == null || xLoc < child.getLeft() + child.getTranslationX()) {
                continue;
            }

            if (xLoc > child.getRight() + child.getTranslationX()) {
                continue;
            }

            if (yLoc < child.getTop() + child.getTranslationY()) {
                continue;
            }

            if (yLoc <= child.getBottom() + child.getTranslationY()) {
                return android.util.Pair.create(i, child);
            }
        }

        return null;
    }

    void setScrollHandler(Callback<View, Boolean> handler) {
        this.scrollHandler = handler;
    }

    ViewTapDetector(ViewGroup container) {
        this.container = container;
        // With a double-tap listener registered, a single tap is confirmed only after the
        // double-tap timeout passes without a second tap.
        this.detector = new GestureDetector(container.getContext(), this);
        this.detector.setOnDoubleTapListener(this);
    }

    boolean dispatchTouchEvent(MotionEvent event) {
        // Nothing is detected unless the owner forwards each MotionEvent of the gesture here,
        // including down and up.
        return this.detector.onTouchEvent(event);
    }

    void setSingleTapHandler(Callback<android.util.Pair<Integer, View>, Boolean> handler) {
        this.singleTapHandler = handler;
    }

    void setDoubleTapHandler(Callback<android.util.Pair<Integer, View>, Boolean> handler) {
        doubleTapHandler = handler;
    }

    public boolean onDoubleTap(MotionEvent event) {
        if (this.doubleTapHandler != null) {
            android.util.Pair<Integer, View> sel = findChildAt(event.getX(), event.getY());
            if (sel != null) {
                return this.doubleTapHandler.call(sel).booleanValue();
            }
        }

        return false;
    }

    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (this.singleTapHandler != null) {
            android.util.Pair<Integer, View> sel = this.findChildAt(event.getX(), event.getY());
            if (sel != null) {
                return this.singleTapHandler.call(sel).booleanValue();
            }
        }

        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The handler gets the container, not the touched child, and the scroll distances are not
        // used.
        return this.scrollHandler != null && this.scrollHandler.call(this.container).booleanValue();
    }
}
