/*
 * Holds a normalized copy of a view's layout values (width, height, four margins, pending
 * start/end margins and gravity) and writes them onto the view's LayoutParams. forLayoutParams
 * builds each instance from a per-class ParamsCache, which looks up the class's (int, int)
 * constructor and public gravity field by reflection. readAttributes fills the values from a
 * TypedArray, the setters change them and report whether anything differed, and applyToView pushes
 * them to a view. Start/end margins can stay pending until a view is available; resolveStartEnd
 * then maps them to left/right by the view's layout direction.
 */
package com.valvotia.android.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the informations of view's layout parameters, and provide a normalized way to them.
 */
final class LayoutParamsInfo {
    /**
     * Reflective lookups done once per LayoutParams class; a lookup that fails is logged and
     * leaves its field null, which turns off construction or gravity handling instead of throwing.
     */
    private static class ParamsCache {
        Constructor<? extends ViewGroup.LayoutParams> constructor;
        Field gravityField;
        final boolean isMarginLayout;

        ParamsCache(Class<? extends ViewGroup.LayoutParams> layoutParamsClass) {
            try {
                constructor = layoutParamsClass.getConstructor(int.class, int.class);
            } catch (Throwable e) {
                Logger2.warn(e, "%s has no constructor LayoutParams(int, int)", Logger2.packArgs(layoutParamsClass));
            }
            // Only MarginLayoutParams subclasses carry margins, so only they can have start/end
            // margins left to resolve; the constructor uses this flag for that.
            isMarginLayout = ViewGroup.MarginLayoutParams.class.isAssignableFrom(layoutParamsClass);
            gravityField = null;
            try {
                // getField finds only public fields, inherited ones included; without one,
                // gravityField stays null and applyToView skips gravity.
                gravityField = layoutParamsClass.getField("gravity");
            } catch (Throwable e) {
                Logger2.warn(e, "%s has no gravity", Logger2.packArgs(layoutParamsClass));
            }
        }

        LayoutParamsInfo create() {
            return new LayoutParamsInfo(constructor, gravityField, isMarginLayout);
        }
    }

    /**
     * Keyed by the exact LayoutParams class; entries are never removed, so each class is probed
     * once and later instances reuse the result.
     */
    private static Map<Class<? extends ViewGroup.LayoutParams>, ParamsCache> cache
            = new HashMap<Class<? extends ViewGroup.LayoutParams>, ParamsCache>();

    private Constructor<? extends ViewGroup.LayoutParams> constructor;

    private int gravity;
    private Field gravityField;

    private int width;
    private int height;

    private int leftMargin;
    private int topMargin;
    private int rightMargin;
    private int bottomMargin;

    private int startMargin;
    private int endMargin;

    /**
     * false means that startMargin and endMargin have not yet been resolved
     * to leftMargin and rightMargin (which depends on whether
     * the layout is RTL).
     */
    private boolean resolved;

    private LayoutParamsInfo(Constructor<? extends ViewGroup.LayoutParams> constructor,
            Field gravityField, boolean isMarginLayout) {
        this.constructor = constructor;
        this.gravityField = gravityField;
        // Non-margin layouts have no start/end margins and start resolved; margin layouts stay
        // unresolved until readAttributes or a setter decides.
        this.resolved = !isMarginLayout;
    }

    static LayoutParamsInfo forLayoutParams(Class<? extends ViewGroup.LayoutParams> classParams) {
        ParamsCache pc = cache.get(classParams);
        if (pc == null) {
            pc = new ParamsCache(classParams);
            cache.put(classParams, pc);
        }

        return pc.create();
    }

    /**
     * Update margins.
     * @return true if the new value is different from the current
     */
    private boolean updateMargins(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        boolean changed = this.leftMargin != leftMargin || this.topMargin != topMargin ||
                this.rightMargin != rightMargin || this.bottomMargin != bottomMargin;
        if (changed) {
            this.leftMargin = leftMargin;
            this.topMargin = topMargin;
            this.rightMargin = rightMargin;
            this.bottomMargin = bottomMargin;
        }
        // Explicit margins always mark the state resolved, so pending start/end values are dropped
        // and resolveStartEnd will not overwrite these.
        this.resolved = true;

        return changed;
    }

    /**
     * Runs only while unresolved and copies start/end into left/right by direction: start=8,
     * end=16 gives left=16, right=8 in RTL, and left=8, right=16 otherwise. Left/right read
     * earlier from attributes are overwritten, and a later direction change does not redo the
     * mapping unless readAttributes or copyFrom makes the state unresolved again.
     */
    private void resolveStartEnd(View view) {
        if (!resolved) {
            if (LyricsUtils.isRtl(view)) {
                leftMargin = endMargin;
                rightMargin = startMargin;
            } else {
                leftMargin = startMargin;
                rightMargin = endMargin;
            }
            resolved = true;
        }
    }

    int getWidth() {
        return width;
    }

    int getLeftMargin(View view) {
        resolveStartEnd(view);
        return leftMargin;
    }

    void readAttributes(Context context, TypedArray a, SparseIntArray indexes) {
        // -2 is WRAP_CONTENT, the size kept when the attribute is absent.
        int w = -2;
        int h = -2;
        // -1 marks the all-sides margin as unset; any value of 0 or more read below overrides all
        // four individual margins.
        int marginAll = -1;
        int marginLeft = 0, marginTop = 0, marginRight = 0, marginBottom = 0;
        int marginStart = 0, marginEnd = 0;
        boolean leftMarginSet = false, rightMarginSet = false;
        boolean startSet = false, endSet = false;

        int index;

        // indexes maps attribute keys to their positions in the typed array
        if ((index = indexes.get(196608, -1)) >= 0
                && a.hasValue(index)) {
            w = a.getLayoutDimension(index, -2);
        }

        if ((index = indexes.get(196609, -1)) >= 0
                && a.hasValue(index)) {
            h = a.getLayoutDimension(index, -2);
        }
        width = w;
        height = h;

        if ((index = indexes.get(196610, -1)) >= 0
                && a.hasValue(index)) {
            marginAll = a.getDimensionPixelSize(index, -1);
        }

        if ((index = indexes.get(196611, -1)) >= 0
                && a.hasValue(index)) {
            marginLeft = a.getDimensionPixelSize(index, 0);
            leftMarginSet = true;
        }

        if ((index = indexes.get(196612, -1)) >= 0
                && a.hasValue(index)) {
            marginTop = a.getDimensionPixelSize(index, 0);
        }

        if ((index = indexes.get(196613, -1)) >= 0
                && a.hasValue(index)) {
            marginRight = a.getDimensionPixelSize(index, 0);
            rightMarginSet = true;
        }

        if ((index = indexes.get(196614, -1)) >= 0
                && a.hasValue(index)) {
            marginBottom = a.getDimensionPixelSize(index, 0);
        }

        if ((index = indexes.get(196615, -1)) >= 0
                && a.hasValue(index)) {
            marginStart = a.getDimensionPixelSize(index, 0);
            startSet = true;
        }

        if ((index = indexes.get(196616, -1)) >= 0
                && a.hasValue(index)) {
            marginEnd = a.getDimensionPixelSize(index, 0);
            endSet = true;
        }

        // Three outcomes: an all-sides margin wins and discards start/end; in legacy mode
        // start/end fill only a side with no explicit left/right and are resolved now; otherwise
        // resolution is deferred if start or end was given. For example, start=8 alone in the
        // deferred case later yields 8 on the start side and 0 on the end side, whatever left or
        // right said.
        if (marginAll >= 0) {
            marginLeft = marginTop = marginRight = marginBottom = marginAll;
            resolved = true;
        } else if (LyricsUtils.shouldUseLegacyLayout(context)) {
            if (!leftMarginSet && startSet) marginLeft = marginStart;
            if (!rightMarginSet && endSet) marginRight = marginEnd;
            resolved = true;
        } else {
            resolved = !(startSet || endSet);
        }
        leftMargin = marginLeft;
        topMargin = marginTop;
        rightMargin = marginRight;
        bottomMargin = marginBottom;

        // Start/end are stored only when deferred; otherwise the old values stay but are ignored,
        // because resolved is true.
        if (!resolved) {
            startMargin = marginStart;
            endMargin = marginEnd;
        }

        // Gravity is assigned first and then passed through setGravity, which fills in a missing
        // axis, e.g. a bare vertical gravity gets START added.
        if ((index = indexes.get(196619, -1)) >= 0
                && a.hasValue(index)) {
            gravity = a.getInt(index, Gravity.START | Gravity.TOP);
        } else {
            gravity = Gravity.START | Gravity.TOP;
        }
        setGravity(gravity);
    }

    /**
     * Copies every value, including the pending start/end state and the reflective handles, so the
     * copy targets the same LayoutParams class.
     */
    void copyFrom(final LayoutParamsInfo other) {
        this.constructor = other.constructor;

        this.width = other.width;
        this.height = other.height;
        this.leftMargin = other.leftMargin;
        this.topMargin = other.topMargin;
        this.rightMargin = other.rightMargin;
        this.bottomMargin = other.bottomMargin;
        this.startMargin = other.startMargin;
        this.endMargin = other.endMargin;

        this.resolved = other.resolved;

        this.gravity = other.gravity;
        this.gravityField = other.gravityField;
    }

    boolean setWidth(int newWidth) {
        boolean changed = this.width != newWidth;
        if (changed) {
            this.width = newWidth;
        }
        return changed;
    }

    boolean setMargins(int left, int top, int right, int bottom) {
        return updateMargins(left, top, right, bottom);
    }

    /**
     * Maps start/end to absolute sides at once, using the view's current direction, instead of
     * deferring as readAttributes does.
     */
    boolean setRelativeMargins(int start, int top, int end, int bottom, final View view) {
        if (LyricsUtils.isRtl(view)) {
            return updateMargins(end, top, start, bottom);
        } else {
            return updateMargins(start, top, end, bottom);
        }
    }

    int getHeight() {
        return height;
    }

    int getRightMargin(View view) {
        resolveStartEnd(view);
        return rightMargin;
    }

    boolean setHeight(int newHeight) {
        boolean changed = this.height != newHeight;
        if (changed) {
            this.height = newHeight;
        }
        return changed;
    }

    int getTopMargin() {
        return topMargin;
    }

    int getStartMargin(View view) {
        resolveStartEnd(view);
        return LyricsUtils.isRtl(view) ? rightMargin : leftMargin;
    }

    /**
     * An axis left at 0 gets its default, START horizontally or TOP vertically, before the
     * comparison, so a value missing only an axis compares equal to the stored filled-in value.
     */
    boolean setGravity(int newGravity) {
        int horizontalGravity = newGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
        if (horizontalGravity == 0) {
            newGravity |= Gravity.START;
        }
        int verticalGravity = newGravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (verticalGravity == 0) {
            newGravity |= Gravity.TOP;
        }

        boolean changed = this.gravity != newGravity;
        if (changed) {
            this.gravity = newGravity;
        }
        return changed;
    }

    int getBottomMargin() {
        return bottomMargin;
    }

    int getEndMargin(View view) {
        resolveStartEnd(view);
        return LyricsUtils.isRtl(view) ? leftMargin : rightMargin;
    }

    int getGravity() {
        return gravity;
    }

    /**
     * Writes onto the view's current params, or else onto new ones from the cached (int, int)
     * constructor, falling back to plain ViewGroup.LayoutParams if that is missing or fails. Each
     * field is compared, and setLayoutParams is called only if some value differed.
     */
    void applyToView(final View view) {
        boolean changed = false;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            if (constructor != null) {
                try {
                    params = constructor.newInstance(width, height);
                } catch (Throwable e) {
                    Logger2.warn(e, e.getMessage());
                }
            }
            if (params == null) {
                params = new android.view.ViewGroup.LayoutParams(width, height);
            }
        }

        if (params.width != width) {
            changed = true;
            params.width = width;
        }

        if (params.height != height) {
            changed = true;
            params.height = height;
        }

        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
            resolveStartEnd(view);

            if (mlp.leftMargin != leftMargin) {
                changed = true;
                mlp.leftMargin = leftMargin;
            }

            if (mlp.topMargin != topMargin) {
                changed = true;
                mlp.topMargin = topMargin;
            }

            if (mlp.rightMargin != rightMargin) {
                changed = true;
                mlp.rightMargin = rightMargin;
            }

            if (mlp.bottomMargin != bottomMargin) {
                changed = true;
                mlp.bottomMargin = bottomMargin;
            }
        }

        // Field.getInt throws when params is not an instance of the field's declaring class, such
        // as the plain fallback params; the failure is logged, gravity is skipped and the other
        // changes still apply.
        if (gravityField != null) {
            try {
                int g = gravityField.getInt(params);
                if (g != gravity) {
                    gravityField.setInt(params, gravity);
                    changed = true;
                }
            } catch (Throwable e) {
                Logger2.error(e, e.getMessage());
            }
        }

        if (changed) {
            view.setLayoutParams(params);
        }
    }
}
