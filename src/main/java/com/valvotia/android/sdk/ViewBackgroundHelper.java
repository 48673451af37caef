/*
 * Keeps padding and a background drawable for views and applies them with applyTo. Padding is
 * stored as physical left, top, right and bottom. Start and end values from attributes may stay
 * pending until a container's layout direction is known; getLeft, getRight, getStart, getEnd or
 * applyTo then resolve them. Backgrounds come from a color, a resource id or a Drawable, tracked
 * by backgroundType. Each view it is applied to receives its own copy made from the shared
 * drawable's constant state, held in a weak per-view cache that a background change empties.
 */
package com.valvotia.android.sdk;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;

import java.util.WeakHashMap;

final class ViewBackgroundHelper {
    private WeakHashMap<View, Drawable> cache = new WeakHashMap<>();

    /**
     * False while defaultStart and defaultEnd still wait to be mapped onto startValue and endValue
     * by resolveDirection; every padding setter sets it to true.
     */
    private boolean isResolved = false;

    /**
     * 0 until a background is set, then 1 for a color, 2 for a resource id and 3 for a Drawable
     * passed directly.
     */
    private int backgroundType = 0;
    /**
     * Only meaningful while backgroundType is 2; setBackgroundResource compares it to skip
     * reloading the same resource.
     */
    private int backgroundResId = 0;
    /**
     * startValue and endValue hold physical left and right, not start and end; getStart and getEnd
     * swap them in right-to-left layouts.
     */
    private int startValue;
    private int topValue;
    private int endValue;
    private int bottomValue;
    /**
     * Pending start and end values from attributes, read only while isResolved is false.
     */
    private int defaultStart;
    private int defaultEnd;
    private Drawable background;

    ViewBackgroundHelper() {
        // return value is not used
        ValueAnimator.getFrameDelay();
    }

    /**
     * Returns true only when a different instance is passed. It then records the type, clears
     * backgroundResId when leaving type 2 for any other type, and empties the cache. The same
     * instance changes nothing, not even the type.
     */
    private boolean setBackgroundInternal(Drawable background, int backgroundType) {
        boolean changed = this.background != background;
        if (changed) {
            switch (backgroundType) {
                case 0:
                    if (this.backgroundType == 2) {
                        this.backgroundResId = 0;
                    }
                    break;
                case 1:
                    if (this.backgroundType == 2) {
                        this.backgroundResId = 0;
                    }
                    break;
                case 3:
                    if (this.backgroundType == 2) {
                        this.backgroundResId = 0;
                    }
                    break;
                case 2:
                    break;
            }
            this.backgroundType = backgroundType;
            this.background = background;
            this.cache.clear();
        }
        return changed;
    }

    private boolean setPaddingValues(int left, int top, int right, int bottom) {
        // Stores the values only if any of them differs, but always marks padding resolved, which
        // drops any pending start and end from attributes.
        boolean changed = !(startValue == left && topValue == top && endValue == right && bottomValue == bottom);
        if (changed) {
            startValue = left;
            topValue = top;
            endValue = right;
            bottomValue = bottom;
        }
        this.isResolved = true;
        return changed;
    }

    private void resolveDirection(View container) {
        if (!isResolved) {
            // Both sides are replaced, so left or right values stored alongside the pending pair
            // are overwritten, with 0 for whichever of start or end was absent. Example:
            // defaultStart 8 and defaultEnd 16 in a right-to-left container give left 16 and right
            // 8.
            if (LyricsUtils.isRtl(container)) {
                startValue = defaultEnd;
                endValue = defaultStart;
            } else {
                startValue = defaultStart;
                endValue = defaultEnd;
            }
            isResolved = true;
        }
    }

    int getTop() {
        return this.topValue;
    }

    int getLeft(View container) {
        this.resolveDirection(container);
        return this.startValue;
    }

    void loadFromAttributes(Context context, TypedArray ta, SparseIntArray indexMap) {
        Resources r = context.getResources();
        // keys: 65536 all sides, 65537 left, 65538 top, 65539 right, 65540 bottom,
        // 65541 start, 65542 end, 65545 background
        int allIndex = indexMap.get(65536, -1);
        // -1 marks the all-sides value as absent; any value of 0 or more overrides every side
        // below.
        int allValue = -1;
        if (allIndex >= 0 && ta.hasValue(allIndex)) {
            allValue = ta.getDimensionPixelSize(allIndex, -1);
        }

        int leftIndex = indexMap.get(65537, -1);
        // The has flags separate an absent left, right, start or end from an explicit 0, which
        // matters when start and end fill in below.
        boolean hasLeftValue = false;
        int leftValue = 0;
        if (leftIndex >= 0 && ta.hasValue(leftIndex)) {
            hasLeftValue = true;
            leftValue = ta.getDimensionPixelSize(leftIndex, 0);
        }

        int topIndex = indexMap.get(65538, -1);
        int topValue = 0;
        if (topIndex >= 0 && ta.hasValue(topIndex)) {
            topValue = ta.getDimensionPixelSize(topIndex, 0);
        }

        int rightIndex = indexMap.get(65539, -1);
        boolean hasRightValue = false;
        int rightValue = 0;
        if (rightIndex >= 0 && ta.hasValue(rightIndex)) {
            hasRightValue = true;
            rightValue = ta.getDimensionPixelSize(rightIndex, 0);
        }

        int bottomIndex = indexMap.get(65540, -1);
        int bottomValue = 0;
        if (bottomIndex >= 0 && ta.hasValue(bottomIndex)) {
            bottomValue = ta.getDimensionPixelSize(bottomIndex, 0);
        }

        int defaultStartIndex = indexMap.get(65541, -1);
        boolean hasDefaultStartValue = false;
        int defaultStartValue = 0;
        if (defaultStartIndex >= 0 && ta.hasValue(defaultStartIndex)) {
            hasDefaultStartValue = true;
            defaultStartValue = ta.getDimensionPixelSize(defaultStartIndex, 0);
        }

        int defaultEndIndex = indexMap.get(65542, -1);
        boolean hasDefaultEndValue = false;
        int defaultEndValue = 0;
        if (defaultEndIndex >= 0 && ta.hasValue(defaultEndIndex)) {
            hasDefaultEndValue = true;
            defaultEndValue = ta.getDimensionPixelSize(defaultEndIndex, 0);
        }

        // Example: all-sides 4 with left 10 gives 4 on every side and ignores start and end.
        if (allValue >= 0) {
            leftValue = allValue;
            topValue = allValue;
            rightValue = allValue;
            bottomValue = allValue;
            this.isResolved = true;
        } else if (LyricsUtils.shouldUseLegacyLayout(context)) {
            // start/end only stand in for missing left/right
            if (!hasLeftValue && hasDefaultStartValue) {
                // Example: start 6 and no left gives left 6; with left 2 as well, left stays 2 and
                // start is dropped.
                leftValue = defaultStartValue;
            }

            if (!hasRightValue && hasDefaultEndValue) {
                rightValue = defaultEndValue;
            }
            this.isResolved = true;
        } else {
            // start/end are resolved later against the view's layout direction
            this.isResolved = !hasDefaultStartValue && !hasDefaultEndValue;
        }

        this.startValue = leftValue;
        this.topValue = topValue;
        this.endValue = rightValue;
        this.bottomValue = bottomValue;
        // Pending values are stored only when unresolved; a resolved load leaves older defaults in
        // place, and resolveDirection never reads them.
        if (!this.isResolved) {
            this.defaultStart = defaultStartValue;
            this.defaultEnd = defaultEndValue;
        }

        int backgroundIndex = indexMap.get(65545, -1);
        int resId = -1;
        if (backgroundIndex >= 0 && ta.hasValue(backgroundIndex)) {
            resId = ta.getResourceId(backgroundIndex, -1);
        }

        // resId stays -1 when the attribute is absent. A string type loads as a drawable resource, color
        // types become a ColorDrawable, and any other type leaves the background unchanged.
        if (resId >= 0) {
            TypedValue typedValue = new TypedValue();
            // Passing true follows references, so an attribute that points at a color resource
            // reports a color type.
            r.getValue(resId, typedValue, true);
            if (typedValue.type == TypedValue.TYPE_STRING) {
                this.setBackgroundResource(resId, context);
            } else if (TypedValue.TYPE_FIRST_COLOR_INT <= typedValue.type && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                this.setBackgroundColor(ta.getColor(backgroundIndex, 0));
            }
        }
    }

    /**
     * Shares the same background instance and copies the resolved flag. backgroundType,
     * backgroundResId and the per-view cache are not copied; a new background empties the cache.
     */
    void copyFrom(ViewBackgroundHelper rhs) {
        this.startValue = rhs.startValue;
        this.topValue = rhs.topValue;
        this.endValue = rhs.endValue;
        this.bottomValue = rhs.bottomValue;
        this.defaultStart = rhs.defaultStart;
        this.defaultEnd = rhs.defaultEnd;
        this.isResolved = rhs.isResolved;
        if (this.background != rhs.background)
            this.cache.clear();
        this.background = rhs.background;
    }

    boolean setBackgroundColor(int color) {
        ColorDrawable currentDrawable;
        // An existing ColorDrawable is recolored in place after mutate, so its state is no longer
        // shared with other drawables; otherwise a new ColorDrawable is created.
        if (this.background instanceof ColorDrawable) {
            currentDrawable = (ColorDrawable) this.background;
            currentDrawable.mutate();
            currentDrawable.setColor(color);
        } else {
            currentDrawable = new ColorDrawable(color);
        }

        // The result is true only when a new ColorDrawable was created, since the recolored one is
        // the same instance.
        return this.setBackgroundInternal(currentDrawable, 1);
    }

    boolean setPadding(int left, int top, int right, int bottom) {
        return setPaddingValues(left, top, right, bottom);
    }

    /**
     * Maps start and end to physical sides by the container's direction. Example: start 4 and end
     * 12 in a right-to-left container store left 12 and right 4.
     */
    boolean setPaddingRelative(int start, int top, int end, int bottom, View container) {
        if (LyricsUtils.isRtl(container)) {
            return setPaddingValues(end, top, start, bottom);
        } else {
            return setPaddingValues(start, top, end, bottom);
        }
    }

    boolean setBackgroundResource(int resId, Context context) {
        Drawable d;
        // The current drawable is reused only if it came from this same resource id;
        // setBackgroundInternal then sees the same instance and returns false.
        if (this.backgroundType != 2 || this.backgroundResId != resId) {
            // A resource id of 0 clears the background to null.
            if (resId != 0) {
                d = context.getDrawable(resId);
            } else {
                d = null;
            }
        } else {
            d = this.background;
        }

        // Stored before setBackgroundInternal, whose type 2 case keeps it rather than clearing it.
        this.backgroundResId = resId;
        return this.setBackgroundInternal(d, 2);
    }

    boolean setBackground(Drawable drawable) {
        return setBackgroundInternal(drawable, 3);
    }

    int getBottom() {
        return this.bottomValue;
    }

    int getRight(View container) {
        this.resolveDirection(container);
        return this.endValue;
    }

    int getStart(View container) {
        this.resolveDirection(container);
        // startValue holds left, so in right-to-left layouts start is the right side held in
        // endValue.
        return LyricsUtils.isRtl(container) ? this.endValue : this.startValue;
    }

    Drawable getBackground() {
        return this.background;
    }

    int getEnd(View container) {
        this.resolveDirection(container);
        return LyricsUtils.isRtl(container) ? this.startValue : this.endValue;
    }

    void applyTo(View container) {
        // Reading through getLeft/getRight resolves pending start/end against this container first.
        container.setPadding(getLeft(container), getTop(), getRight(container), getBottom());
        // each view gets its own copy of the background drawable
        Drawable d = cache.get(container);
        // The cache holds views weakly, so entries go away with their views. A new background
        // empties it, so each view then gets a copy of the new one.
        if (d == null && this.background != null) {
            // mutate gives the shared background its own state before its constant state is
            // cloned. Without a constant state no copy can be made, and the view gets the shared
            // instance below.
            Drawable.ConstantState constantState = this.background.mutate().getConstantState();
            if (constantState != null) {
                d = constantState.newDrawable();
            } else {
                d = null;
            }

            if (d != null) {
                cache.put(container, d);
            }
        }

        if (d != null) {
            container.setBackground(d);
        } else {
            container.setBackground(this.background);
        }
    }
}
