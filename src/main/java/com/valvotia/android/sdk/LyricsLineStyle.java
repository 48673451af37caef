/*
 * Holds the styling for one lyrics line: typeface with synthetic bold and skew, size, text and
 * animation colors, shadow, spacing, gravity, break strategy and auto-size settings.
 * readAttributes fills this state from a TypedArray, applyTo pushes every value onto a
 * LyricsLineView, and copyFrom duplicates another instance field by field. Each setter returns
 * whether anything changed; color lists are compared by reference and numbers by exact value.
 * Every auto-size setter passes through setAutoSizeConfig, which stores mode, range, granularity
 * and preset array together.
 */
package com.valvotia.android.sdk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Arrays;

final class LyricsLineStyle {
    /**
     * Guards sharedValue, because resolveDefaultTextColor reuses the same TypedValue on every call
     * from any thread.
     */
    private static final Object lock = new Object();
    private static final TypedValue sharedValue = new TypedValue();
    /**
     * Fully transparent fallback. The constructor starts from it, and resolveDefaultTextColor
     * returns it when the theme yields no color.
     */
    private static final ColorStateList transparentColor = ColorStateList.valueOf(0);
    static final String defaultFamily = null;
    /**
     * Fallback animation color, used by the constructor and by readAttributes when no animation
     * color attribute is present.
     */
    static final ColorStateList defaultColor =  ColorStateList.valueOf(Color.parseColor("#F48F21"));
    private int gravity;
    private Typeface typeface;
    /**
     * Set by setTypefaceStyle when the chosen typeface lacks a requested bold style; setTypeface
     * clears it.
     */
    private boolean fakeBold;
    /**
     * Negative horizontal skew that stands in for a missing italic style; -0.25 when synthesized,
     * otherwise 0.
     */
    private float textSkewX;
    /**
     * Stored in pixels; every public size setter converts its unit first.
     */
    private float textSize;
    private ColorStateList textColor;
    private float textScaleX;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;
    private boolean includeFontPadding;
    private float lineSpacingExtra;
    private float lineSpacingMultiplier;
    private boolean elegantTextHeight;
    private float letterSpacing;
    private String fontFeatures;
    private int breakStrategy;
    private int autoSizeMode;
    /**
     * Auto-size min, max and granularity are in pixels, with -1 meaning unset.
     */
    private float autoSizeMinTextSize;
    private float autoSizeMaxTextSize;
    private float autoSizeStepGranularity;
    /**
     * Preset sizes in pixels, possibly generated from the range by setAutoSizeConfig. When empty
     * it holds the shared EMPTY_INTS instance.
     */
    private int[] autoSizePresetSizes;
    private ColorStateList animationColor;

    /**
     * Fields not set here keep Java defaults, so textScaleX and lineSpacingMultiplier are 0 until
     * readAttributes or a setter assigns them.
     */
    LyricsLineStyle() {
        typeface = Typeface.DEFAULT;
        textColor = transparentColor;
        autoSizeMode = TextView.AUTO_SIZE_TEXT_TYPE_NONE;
        autoSizeMinTextSize = -1.0f;
        autoSizeMaxTextSize = -1.0f;
        autoSizeStepGranularity = -1.0f;
        autoSizePresetSizes = LyricsUtils.EMPTY_INTS;
        animationColor = defaultColor;
    }

    /**
     * Resolves textColorPrimary in the theme, then reads that attribute from the resource named by
     * the resolved value's data. Any state list is flattened to its default color, so the result
     * ignores view states.
     */
    private static ColorStateList resolveDefaultTextColor(Resources.Theme theme) {
        TypedArray appearance;
        // Only the steps that touch sharedValue run under the lock; the TypedArray that is
        // obtained no longer depends on it.
        synchronized (lock) {
            TypedValue value = sharedValue;
            theme.resolveAttribute(android.R.attr.textColorPrimary, value, true);
            appearance = theme.obtainStyledAttributes(value.data, new int[] { android.R.attr.textColorPrimary });
        }
        ColorStateList colorStates = appearance.getColorStateList(0);
        appearance.recycle();
        return colorStates != null ? ColorStateList.valueOf(colorStates.getDefaultColor()) : transparentColor;
    }

    /**
     * Chooses a typeface in priority order. A non-null name that Typeface.create accepts wins and
     * goes through setTypeface, which clears the synthetic styling. Otherwise family code 1, 2 or
     * 3 picks sans-serif, serif or monospace. Any other code passes null, which setTypefaceStyle
     * maps to a default typeface for the style.
     */
    private void applyFontFamily(String value, int family, int style) {
        Typeface typeface = null;
        if (value != null) {
            typeface = Typeface.create(value, style);
            if (typeface != null) {
                setTypeface(typeface);
                return;
            }
        }
        switch (family) {
            case 1:
                typeface = Typeface.SANS_SERIF;
                break;
            case 2:
                typeface = Typeface.SERIF;
                break;
            case 3:
                typeface = Typeface.MONOSPACE;
                break;
        }
        setTypefaceStyle(typeface, style);
    }

    /**
     * Returns true if mode, min, max or granularity changed, or if the final preset contents
     * differ. Presets are generated only in uniform mode when none are given.
     */
    private boolean setAutoSizeConfig(int autoSizeTextType, float autoSizeMinTextSize, float autoSizeMaxTextSize,
                                      float autoSizeStepGranularity, int[] presetSizesInPx) throws IllegalArgumentException {
        boolean changed = false;
        if (this.autoSizeMode != autoSizeTextType) {
            this.autoSizeMode = autoSizeTextType;
            changed = true;
        }
        if (this.autoSizeMinTextSize != autoSizeMinTextSize) {
            this.autoSizeMinTextSize = autoSizeMinTextSize;
            changed = true;
        }
        if (this.autoSizeMaxTextSize != autoSizeMaxTextSize) {
            this.autoSizeMaxTextSize = autoSizeMaxTextSize;
            changed = true;
        }
        if (LyricsLineStyle.this.autoSizeStepGranularity != autoSizeStepGranularity) {
            LyricsLineStyle.this.autoSizeStepGranularity = autoSizeStepGranularity;
            changed = true;
        }
        // Generates presets from the range. Example: min 12, max 14, step 1 counts 3 values and
        // stores {12, 13, 14}.
        if (autoSizeTextType == TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM && presetSizesInPx.length == 0) {
            int autoSizeValuesLength = 1;
            // The loop has an empty body and only counts steps. It ends once the rounded next
            // value passes the rounded max, so the count includes min itself.
            for (float currentValue = Math.round(autoSizeMinTextSize); Math.round(currentValue +=
                    autoSizeStepGranularity) <= Math.round(autoSizeMaxTextSize); autoSizeValuesLength++) ;
            int[] autoSizeValuesTmp = new int[autoSizeValuesLength];
            int uniqueValuesLength = 0;
            for (int i = 0; i < autoSizeValuesLength; i++) {
                // This loop advances the parameter copy of min. The field was already stored
                // above, so it keeps the original value.
                int autoSizeValue = Math.round(autoSizeMinTextSize);
                // Skips values of zero or less, and any value the search already finds in the
                // array.
                if (autoSizeValue > 0 && Arrays.binarySearch(autoSizeValuesTmp, autoSizeValue) < 0) {
                    autoSizeValuesTmp[uniqueValuesLength++] = autoSizeValue;
                }
                autoSizeMinTextSize += autoSizeStepGranularity;
            }
            // Trims the array to the number of values kept, and uses the shared empty array when
            // none were kept.
            if (uniqueValuesLength == 0) {
                presetSizesInPx = LyricsUtils.EMPTY_INTS;
            } else if (uniqueValuesLength != autoSizeValuesLength) {
                presetSizesInPx = Arrays.copyOf(autoSizeValuesTmp, uniqueValuesLength);
            } else {
                presetSizesInPx = autoSizeValuesTmp;
            }
        } else if (presetSizesInPx.length <= 0) {
            presetSizesInPx = LyricsUtils.EMPTY_INTS;
        }
        // Compares contents. When they are equal, the old array instance stays and the result
        // falls back to the earlier field changes.
        boolean presetChanged = !Arrays.equals(LyricsLineStyle.this.autoSizePresetSizes, presetSizesInPx);
        if (presetChanged) {
            LyricsLineStyle.this.autoSizePresetSizes = presetSizesInPx;
        } else {
            presetChanged = changed;
        }
        return presetChanged;
    }

    /**
     * Expects pixels; callers convert units before calling.
     */
    private boolean setTextSize(float textSize) {
        boolean changed = LyricsLineStyle.this.textSize != textSize;
        if (changed) {
            LyricsLineStyle.this.textSize = textSize;
        }
        return changed;
    }

    /**
     * Restores the same auto-size values the constructor starts with.
     */
    private boolean resetAutoSize() {
        return setAutoSizeConfig(TextView.AUTO_SIZE_TEXT_TYPE_NONE, -1.0f, -1.0f, -1.0f,
                LyricsUtils.EMPTY_INTS);
    }

    int getGravity() {
        return gravity;
    }

    /**
     * Each attribute key is mapped through the SparseIntArray to an index in typedArray. A missing
     * key, or an index without a value, takes the default shown beside it. Auto-size is handled
     * last, because its fields depend on one another.
     */
    void readAttributes(Context context, TypedArray typedArray, SparseIntArray attributes) {
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int index = attributes.get(131072, -1);
        int gravity = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getInt(index, Gravity.TOP | Gravity.START) : Gravity.TOP | Gravity.START;
        setGravity(gravity);
        index = attributes.get(131073, -1);
        int fontFamily = index >= 0 && typedArray.hasValue(index)
                ? typedArray.getInt(index, -1)
                : -1;
        index = attributes.get(131074, -1);
        int style = index >= 0 && typedArray.hasValue(index)
                ? typedArray.getInt(index, -1)
                : -1;
        index = attributes.get(131085, -1);
        String familyName = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getString(index) : null;
        // Name, family code and style are read first and applied together, because they combine
        // into one typeface choice.
        applyFontFamily(familyName, fontFamily, style);
        // The default size is 20sp converted to pixels with the current display metrics.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                displayMetrics);
        index = attributes.get(131075);
        // getDimensionPixelSize rounds the dimension to whole pixels, so a fractional size is lost
        // here.
        textSize = index >= 0 && typedArray.hasValue(index) ? typedArray.getDimensionPixelSize(
                index, (int) textSize) : textSize;
        setTextSize(textSize);
        index = attributes.get(131076);
        ColorStateList colorStates = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getColorStateList(index) : null;
        // Without a color attribute, falls back to the theme's primary text color.
        setTextColor(colorStates != null ? colorStates : resolveDefaultTextColor(theme));
        index = attributes.get(131077);
        float scaleX = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getFloat(index, 1.0f) : 1.0f;
        setTextScaleX(scaleX);
        index = attributes.get(131081);
        float shadowRadius = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getFloat(index, 0.0f) : 0.0f;
        index = attributes.get(131079);
        float shadowDx = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getFloat(index, 0.0f) : 0.0f;
        index = attributes.get(131080);
        float shadowDy = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getFloat(index, 0.0f) : 0.0f;
        index = attributes.get(131078);
        int shadowColor = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getInt(index, 0) :
                0;
        // Applied as a group; setShadow zeroes offsets and color when the radius is 0 or less.
        setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
        index = attributes.get(131082);
        boolean includeFontPadding = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getBoolean(index, true) : true;
        setIncludeFontPadding(includeFontPadding);
        index = attributes.get(131083);
        float lineSpacingExtra = index >= 0 && typedArray.hasValue(index)
                ? typedArray.getDimensionPixelSize(index, (int) 0f)
                : 0.0f;
        index = attributes.get(131084);
        float lineSpacingMultiplier = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getFloat(index, 1.0f) :
                1.0f;
        setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
        index = attributes.get(131086);
        boolean elegantTextHeight = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getBoolean(index, false) : false;
        setElegantTextHeight(elegantTextHeight);
        index = attributes.get(131087);
        float letterSpacing = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getFloat(index, 0.0f) :
                0.0f;
        setLetterSpacing(letterSpacing);
        index = attributes.get(131089);
        int breakStrategy = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getInt(index, 1) :
                1;
        setBreakStrategy(breakStrategy);
        index = attributes.get(131095);
        ColorStateList animationColor = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getColorStateList(index) : null;
        // A missing or unreadable animation color falls back to defaultColor rather than staying
        // unchanged.
        setAnimationColor(animationColor == null ? LyricsLineStyle.defaultColor : animationColor);
        index = attributes.get(131090);
        int autoSizeMode = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getInt(index, 0) : 0;
        index = attributes.get(131091);
        float autoSizeStepGranularity = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getDimension(index, -1.0f) :
                -1.0f;
        index = attributes.get(131094);
        float autoSizeMaxTextSize = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getDimension(index, -1.0f) :
                -1.0f;
        index = attributes.get(131093);
        float autoSizeMinTextSize = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getDimension(index, -1.0f) :
                -1.0f;
        // Preset sizes come from an array resource referenced by id. Each entry is read as a pixel
        // size, with -1 when it cannot be read.
        int[] autoSizePresetSizes = LyricsUtils.EMPTY_INTS;
        index = attributes.get(131092);
        int preSizesNum = index >= 0 && typedArray.hasValue(index) ?
                typedArray.getResourceId(index, 0) : 0;
        if (preSizesNum > 0) {
            TypedArray ar = typedArray.getResources().obtainTypedArray(preSizesNum);
            int sizesLength = ar.length();
            autoSizePresetSizes = new int[sizesLength];
            if (sizesLength > 0) {
                for (int i = 0; i < sizesLength; i++) {
                    autoSizePresetSizes[i] = ar.getDimensionPixelSize(i, -1);
                }
            }
            // Recycled once all entries are read; the TypedArray must not be used afterwards.
            ar.recycle();
        }
        // In uniform mode, presets take precedence over a range. Missing range parts default to
        // granularity 1px, min 12sp and max 112sp. On a display where one sp is two pixels, that
        // gives 24 to 224px.
        if (autoSizeMode == TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM) {
            if (autoSizePresetSizes.length > 0) {
                setAutoSizePresetSizes(autoSizePresetSizes, TypedValue.COMPLEX_UNIT_PX,
                        displayMetrics);
            } else {
                autoSizeStepGranularity = autoSizeStepGranularity ==
                        -1.0f ? 1.0f : autoSizeStepGranularity;
                autoSizeMinTextSize = autoSizeMinTextSize == -1.0f ?
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics) :
                        autoSizeMinTextSize;
                autoSizeMaxTextSize = autoSizeMaxTextSize == -1.0f ?
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 112, displayMetrics) :
                        autoSizeMaxTextSize;
                // The values are already pixels, so PX leaves them unscaled. setAutoSizeRange
                // throws IllegalArgumentException if the attributes give, for example, a max below
                // the min.
                setAutoSizeRange(Math.round(autoSizeMinTextSize),
                        Math.round(autoSizeMaxTextSize),
                        Math.round(autoSizeStepGranularity), TypedValue.COMPLEX_UNIT_PX,
                        displayMetrics);
            }
        } else {
            // Any mode other than uniform goes through setAutoSizeMode, which resets auto-size.
            setAutoSizeMode(autoSizeMode, displayMetrics);
        }
    }

    /**
     * Typeface and synthetic styling go together through applyTextStyle, and the size is passed
     * already in pixels.
     */
    void applyTo(LyricsLineView lyricsLineView) {
        lyricsLineView.setGravity(getGravity());
        lyricsLineView.applyTextStyle(getTypeface(), isFakeBold(), getTextSkewX());
        lyricsLineView.setRawTextSize(getTextSize());
        lyricsLineView.setTextColor(getTextColor());
        lyricsLineView.setTextScaleX(getTextScaleX());
        lyricsLineView.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(),
                getShadowColor());
        lyricsLineView.setIncludeFontPadding(isIncludeFontPadding());
        lyricsLineView.setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier());
        lyricsLineView.setElegantTextHeight(isElegantTextHeight());
        lyricsLineView.setLetterSpacing(getLetterSpacing());
        lyricsLineView.setBreakStrategy(getBreakStrategy());
        // Any mode other than NONE is applied as uniform using the stored pixel presets. The view
        // receives the internal array itself.
        if (getAutoSizeMode() == TextView.AUTO_SIZE_TEXT_TYPE_NONE) {
            lyricsLineView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
        } else {
            lyricsLineView.setAutoSizeTextTypeUniformWithPresetSizes(getAutoSizePresetSizes(),
                    TypedValue.COMPLEX_UNIT_PX);
        }
        lyricsLineView.setAnimationColor(getAnimationColor());
    }

    /**
     * Shallow copy: typeface, color lists and the preset array are shared by reference, so the
     * preset array must not be changed in place.
     */
    void copyFrom(LyricsLineStyle lyricsLineStyle) {
        gravity = lyricsLineStyle.gravity;
        typeface = lyricsLineStyle.typeface;
        fakeBold = lyricsLineStyle.fakeBold;
        textSkewX = lyricsLineStyle.textSkewX;
        textSize = lyricsLineStyle.textSize;
        textColor = lyricsLineStyle.textColor;
        textScaleX = lyricsLineStyle.textScaleX;
        shadowRadius = lyricsLineStyle.shadowRadius;
        shadowDx = lyricsLineStyle.shadowDx;
        shadowDy = lyricsLineStyle.shadowDy;
        shadowColor = lyricsLineStyle.shadowColor;
        includeFontPadding = lyricsLineStyle.includeFontPadding;
        lineSpacingExtra = lyricsLineStyle.lineSpacingExtra;
        lineSpacingMultiplier = lyricsLineStyle.lineSpacingMultiplier;
        elegantTextHeight = lyricsLineStyle.elegantTextHeight;
        letterSpacing = lyricsLineStyle.letterSpacing;
        fontFeatures = lyricsLineStyle.fontFeatures;
        breakStrategy = lyricsLineStyle.breakStrategy;
        autoSizeMode = lyricsLineStyle.autoSizeMode;
        autoSizeMinTextSize = lyricsLineStyle.autoSizeMinTextSize;
        autoSizeMaxTextSize = lyricsLineStyle.autoSizeMaxTextSize;
        autoSizeStepGranularity = lyricsLineStyle.autoSizeStepGranularity;
        autoSizePresetSizes = lyricsLineStyle.autoSizePresetSizes;
        animationColor = lyricsLineStyle.animationColor;
    }

    boolean setTextScaleX(float textScaleX) {
        boolean changed = LyricsLineStyle.this.textScaleX != textScaleX;
        if (changed) {
            LyricsLineStyle.this.textScaleX = textScaleX;
        }
        return changed;
    }

    boolean setLineSpacing(float lineSpacingExtra, float lineSpacingMultiplier) {
        boolean changed = LyricsLineStyle.this.lineSpacingExtra != lineSpacingExtra ||
                LyricsLineStyle.this.lineSpacingMultiplier != lineSpacingMultiplier;
        if (changed) {
            LyricsLineStyle.this.lineSpacingExtra = lineSpacingExtra;
            LyricsLineStyle.this.lineSpacingMultiplier = lineSpacingMultiplier;
        }
        return changed;
    }

    /**
     * A radius of 0 or less turns the shadow off and normalizes offsets and color to 0, so every
     * disabled shadow compares equal. Example: (0, 3, 3, red) is stored as (0, 0, 0, 0).
     */
    boolean setShadow(float shadowRadius, float shadowDx, float shadowDy, int shadowColor) {
        if (shadowRadius <= 0) {
            shadowDx = 0;
            shadowDy = 0;
            shadowColor = 0;
        }
        boolean changed = LyricsLineStyle.this.shadowRadius != shadowRadius ||
                LyricsLineStyle.this.shadowDx != shadowDx || LyricsLineStyle.this.shadowDy != shadowDy
                || LyricsLineStyle.this.shadowColor != shadowColor;
        if (changed) {
            LyricsLineStyle.this.shadowRadius = shadowRadius;
            LyricsLineStyle.this.shadowDx = shadowDx;
            LyricsLineStyle.this.shadowDy = shadowDy;
            LyricsLineStyle.this.shadowColor = shadowColor;
        }
        return changed;
    }

    boolean setTextSizeSp(float size, DisplayMetrics displayMetrics) {
        return setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, size, displayMetrics);
    }

    /**
     * Fills only the missing axes: START when no horizontal bits are set, and TOP when no vertical
     * bits are set. Other bits are kept. Example: CENTER_VERTICAL alone becomes CENTER_VERTICAL |
     * START.
     */
    boolean setGravity(int gravity) {
        if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
            // Apply the default gravity and preserve other flags.
            gravity |= Gravity.START;
        }

        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            // Apply the default gravity and preserve other flags.
            gravity |= Gravity.TOP;
        }
        boolean changed = LyricsLineStyle.this.gravity != gravity;
        if (changed) {
            LyricsLineStyle.this.gravity = gravity;
        }
        return changed;
    }

    boolean setTextSizeWithUnit(int unit, float size, DisplayMetrics displayMetrics) {
        // applyDimension turns any TypedValue unit into pixels, so setTextSizeSp(20) stores 20sp
        // in pixels.
        float textSize = TypedValue.applyDimension(unit, size, displayMetrics);
        return setTextSize(textSize);
    }

    /**
     * Rejects a negative min, a max below min and a granularity that is not positive. All three are converted
     * to pixels before they are stored.
     */
    boolean setAutoSizeRange(int min, int max, int granularity, int unit, DisplayMetrics displayMetrics)
            throws IllegalArgumentException {
        if (min < 0) {
            throw new IllegalArgumentException();
        } else if (max < min) {
            throw new IllegalArgumentException();
        } else if (granularity <= 0) {
            throw new IllegalArgumentException();
        }
        // Converted values can be fractional; setAutoSizeConfig rounds them when it generates
        // presets.
        float minTextSize = TypedValue.applyDimension(unit, min, displayMetrics);
        float maxTextSize = TypedValue.applyDimension(unit, max, displayMetrics);
        float granularityDimen = (float) (TypedValue.applyDimension(unit, granularity, displayMetrics));
        return setAutoSizeConfig(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM, minTextSize,
                maxTextSize, granularityDimen, LyricsUtils.EMPTY_INTS);
    }

    boolean setAutoSizeMode(int mode, DisplayMetrics displayMetrics) {
        // Uniform mode uses a range of 12sp to 112sp. The granularity literal 1 is passed
        // unconverted, so it means one pixel.
        if (mode == TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM) {
            return setAutoSizeConfig(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics),
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 112, displayMetrics),
                    1, LyricsUtils.EMPTY_INTS);
        } else {
            return resetAutoSize();
        }
    }

    boolean setTextColor(ColorStateList textColor) {
        // Reference comparison, so a distinct but equal ColorStateList still counts as a change.
        boolean changed = LyricsLineStyle.this.textColor != textColor;
        if (changed) {
            LyricsLineStyle.this.textColor = textColor;
        }
        return changed;
    }

    boolean setTypeface(Typeface typeface) {
        // Null maps to Typeface.DEFAULT. Leftover synthetic bold or skew also counts as a change
        // and is cleared.
        typeface = typeface != null ? typeface : Typeface.DEFAULT;
        boolean changed = this.typeface != typeface || fakeBold || textSkewX != 0;
        if (changed) {
            this.typeface = typeface;
            fakeBold = false;
            textSkewX = 0;
        }
        return changed;
    }

    boolean setTypefaceStyle(Typeface typeface, int style) {
        // Reuses the current typeface when the same instance already has the requested style.
        Typeface fakeTypeface = this.typeface == typeface && this.typeface.getStyle() == style ? this.typeface : null;
        if (fakeTypeface == null) {
            // With no typeface, an italic bit selects defaultFromStyle, bold alone selects
            // DEFAULT_BOLD, and anything else selects DEFAULT.
            if (typeface == null) {
                if (style > 0 && (style & Typeface.ITALIC) != 0) {
                    fakeTypeface = Typeface.defaultFromStyle(style);
                } else if (style > 0 && (style & Typeface.BOLD) != 0) {
                    fakeTypeface = Typeface.DEFAULT_BOLD;
                } else {
                    fakeTypeface = Typeface.DEFAULT;
                }
            } else {
                fakeTypeface = typeface.getStyle() != style ? Typeface.create(typeface, style) : typeface;
            }
        }
        boolean needsBold = false;
        float textSkewX = 0;
        // Style bits the resulting typeface lacks are synthesized. Example: requested style 3 on a
        // typeface of style 1 gives need 2, so skew is -0.25 and there is no fake bold. The -1
        // that readAttributes uses for a missing style skips this step.
        if (style > 0) {
            final int typefaceStyle = fakeTypeface.getStyle();
            final int need = style & ~typefaceStyle;
            needsBold = (need & Typeface.BOLD) != 0;
            textSkewX = (need & Typeface.ITALIC) != 0 ? -0.25f : 0;
        }
        boolean changed = this.typeface != fakeTypeface || fakeBold != needsBold || this.textSkewX != textSkewX;
        if (changed) {
            this.typeface = fakeTypeface;
            fakeBold = needsBold;
            this.textSkewX = textSkewX;
        }
        return changed;
    }

    boolean setIncludeFontPadding(boolean includeFontPadding) {
        boolean changed = this.includeFontPadding != includeFontPadding;
        if (changed) {
            this.includeFontPadding = includeFontPadding;
        }
        return changed;
    }

    /**
     * Converts sizes to rounded pixels unless they are already in PX, sorts them, and drops values
     * of zero or less and duplicates. The smallest and largest values become the range. Example:
     * {20, 10, 10, 0} px becomes {10, 20} with min 10 and max 20. An empty result resets
     * auto-size.
     */
    boolean setAutoSizePresetSizes(int[] presetSizes, int unit, DisplayMetrics displayMetrics) {
        final int sizesLength = presetSizes.length;
        int[] newPresetSizesInPx = LyricsUtils.EMPTY_INTS;
        if (sizesLength > 0) {
            int[] tmpPresetSizes = new int[sizesLength];
            if (unit == TypedValue.COMPLEX_UNIT_PX) {
                // Works on a copy, so the caller's array is not sorted in place.
                System.arraycopy(presetSizes, 0, tmpPresetSizes, 0, sizesLength);
            } else {
                for (int i = 0; i < sizesLength; i++) {
                    tmpPresetSizes[i] = Math.round(
                            TypedValue.applyDimension(unit, presetSizes[i], displayMetrics));
                }
            }
            Arrays.sort(tmpPresetSizes);
            newPresetSizesInPx = new int[sizesLength];
            int uniqueValuesLength = 0;
            for (int i = 0; i < sizesLength; i++) {
                int currentPresetSize = tmpPresetSizes[i];
                if (currentPresetSize > 0
                        && Arrays.binarySearch(newPresetSizesInPx, 0, uniqueValuesLength, currentPresetSize) < 0) {
                    newPresetSizesInPx[uniqueValuesLength++] = currentPresetSize;
                }
            }
            if (uniqueValuesLength == 0) {
                newPresetSizesInPx = LyricsUtils.EMPTY_INTS;
            } else if (uniqueValuesLength != sizesLength) {
                newPresetSizesInPx = Arrays.copyOf(newPresetSizesInPx, uniqueValuesLength);
            }
        }
        if (newPresetSizesInPx.length > 0) {
            return setAutoSizeConfig(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM,
                    newPresetSizesInPx[0], newPresetSizesInPx[newPresetSizesInPx.length - 1],
                    -1.0f, newPresetSizesInPx);
        } else {
            return resetAutoSize();
        }
    }

    Typeface getTypeface() {
        return typeface;
    }

    boolean setLetterSpacing(float letterSpacing) {
        boolean changed = LyricsLineStyle.this.letterSpacing != letterSpacing;
        if (changed) {
            LyricsLineStyle.this.letterSpacing = letterSpacing;
        }
        return changed;
    }

    boolean setTextColorValue(int textColor) {
        return setTextColor(ColorStateList.valueOf(textColor));
    }

    boolean setAnimationColor(ColorStateList textColor) {
        // Reference comparison, the same as setTextColor.
        boolean changed = animationColor != textColor;
        if (changed) {
            animationColor = textColor;
        }
        return changed;
    }

    boolean setElegantTextHeight(boolean elegantTextHeight) {
        boolean changed = LyricsLineStyle.this.elegantTextHeight != elegantTextHeight;
        if (changed) {
            LyricsLineStyle.this.elegantTextHeight = elegantTextHeight;
        }
        return changed;
    }

    boolean isFakeBold() {
        return fakeBold;
    }

    boolean setBreakStrategy(int breakStrategy) {
        boolean changed = LyricsLineStyle.this.breakStrategy != breakStrategy;
        if (changed) {
            LyricsLineStyle.this.breakStrategy = breakStrategy;
        }
        return changed;
    }

    float getTextSkewX() {
        return textSkewX;
    }

    boolean setAnimationColorValue(int textColor) {
        return setAnimationColor(ColorStateList.valueOf(textColor));
    }

    float getTextSize() {
        return textSize;
    }

    ColorStateList getTextColor() {
        return textColor;
    }

    float getTextScaleX() {
        return textScaleX;
    }

    float getShadowRadius() {
        return shadowRadius;
    }

    float getShadowDx() {
        return shadowDx;
    }

    float getShadowDy() {
        return shadowDy;
    }

    int getShadowColor() {
        return shadowColor;
    }

    boolean isIncludeFontPadding() {
        return includeFontPadding;
    }

    float getLineSpacingExtra() {
        return lineSpacingExtra;
    }

    float getLineSpacingMultiplier() {
        return lineSpacingMultiplier;
    }

    boolean isElegantTextHeight() {
        return elegantTextHeight;
    }

    float getLetterSpacing() {
        return letterSpacing;
    }

    int getBreakStrategy() {
        return breakStrategy;
    }

    int getAutoSizeMode() {
        return autoSizeMode;
    }

    int getAutoSizeStepGranularity() {
        // Rounded to whole pixels; the unset value -1.0f rounds to -1.
        return Math.round(autoSizeStepGranularity);
    }

    int getAutoSizeMinTextSize() {
        return Math.round(autoSizeMinTextSize);
    }

    int getAutoSizeMaxTextSize() {
        return Math.round(autoSizeMaxTextSize);
    }

    int[] getAutoSizePresetSizes() {
        // Returns the internal array, not a copy.
        return autoSizePresetSizes;
    }

    ColorStateList getAnimationColor() {
        return animationColor;
    }
}
