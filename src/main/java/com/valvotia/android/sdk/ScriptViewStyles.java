/*
 * Keeps the styling for a lyrics item plus, for each Lyrics.Script, separate text,
 * background/padding and layout-parameter settings, and applies them to views. Setters and getters
 * only route to the helper for the chosen script, or to the item-level helper for item calls;
 * nothing reaches a view until applyTo or applyToLine runs. Values come from the setters, from
 * loadAttributes reading a TypedArray, or from copyFrom another instance.
 */
package com.valvotia.android.sdk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.EnumMap;
import java.util.Map;

final class ScriptViewStyles {

  /**
   * Item-level background and padding, separate from the per-script line styles; used by the
   * getItem*, setItem*, getBackground and applyTo calls.
   */
  private final ViewBackgroundHelper viewStyle = new ViewBackgroundHelper();
  /**
   * Filled for every script in the constructor and never replaced afterwards, so a lookup by any
   * non-null script finds a helper.
   */
  private final Map<Lyrics.Script, LyricsLineStyle> textStyles = new EnumMap<>(Lyrics.Script.class);
  private final Map<Lyrics.Script, ViewBackgroundHelper> viewStyles = new EnumMap<>(Lyrics.Script.class);
  private final Map<Lyrics.Script, LayoutParamsInfo> layoutStyles = new EnumMap<>(Lyrics.Script.class);

  ScriptViewStyles(Class<? extends ViewGroup.LayoutParams> layoutClass) {
    // Each script gets its own helper instances, so changing one script's style leaves every other
    // script's style as it was.
    for (Lyrics.Script script : Lyrics.Script.values()) {
      textStyles.put(script, new LyricsLineStyle());
      viewStyles.put(script, new ViewBackgroundHelper());
      // Each script gets its own LayoutParamsInfo built for layoutClass. The class is fixed for the
      // lifetime of this object.
      layoutStyles.put(script, LayoutParamsInfo.forLayoutParams(layoutClass));
    }
  }

  int getLineLayoutTopMargin(Lyrics.Script script) {
    return layoutStyles.get(script).getTopMargin();
  }

  int getLineLayoutBottomMargin(Lyrics.Script script) {
    return layoutStyles.get(script).getBottomMargin();
  }

  int getLineLayoutGravity(Lyrics.Script script) {
    return layoutStyles.get(script).getGravity();
  }

  /**
   * Item padding comes from the item-level helper and ignores all per-script settings.
   */
  int getItemPaddingTop() {
    return viewStyle.getTop();
  }

  /**
   * Horizontal sides take a View while top and bottom do not; the helper computes them with that
   * view, as Android resolves start and end against a view's layout direction.
   */
  int getItemPaddingLeft(View view) {
    return viewStyle.getLeft(view);
  }

  int getLineGravity(Lyrics.Script script) {
    return textStyles.get(script).getGravity();
  }

  /**
   * Per-script line padding, distinct from the item padding above, read from the script's
   * background/padding helper.
   */
  int getLinePaddingLeft(Lyrics.Script script, View view) {
    return viewStyles.get(script).getLeft(view);
  }

  void setItemBackgroundColor(int color) {
    viewStyle.setBackgroundColor(color);
  }

  void setItemPadding(int left, int top, int right, int bottom) {
    viewStyle.setPadding(left, top, right, bottom);
  }

  /**
   * Relative padding uses start and end instead of left and right, so the view is passed along to
   * the helper.
   */
  void setItemPaddingRelative(int start, int top, int end, int bottom, View v) {
    viewStyle.setPaddingRelative(start, top, end, bottom, v);
  }

  void setItemBackgroundResource(int resid, Context ctx) {
    viewStyle.setBackgroundResource(resid, ctx);
  }

  /**
   * values holds a per-script attribute table and styles the item-level one; a script with no
   * entry in values passes null to all three of its helpers.
   */
  void loadAttributes(Context ctx, TypedArray a, Map<Lyrics.Script, SparseIntArray> values, SparseIntArray styles) {
    // Item-level attributes are read first, then each script's text, background and layout helpers
    // read the same TypedArray with that script's table.
    viewStyle.loadFromAttributes(ctx, a, styles);

    for (Lyrics.Script script : Lyrics.Script.values()) {
      textStyles.get(script).readAttributes(ctx, a, values.get(script));
      viewStyles.get(script).loadFromAttributes(ctx, a, values.get(script));
      layoutStyles.get(script).readAttributes(ctx, a, values.get(script));
    }
  }

  void setItemBackground(Drawable background) {
    viewStyle.setBackground(background);
  }

  void applyTo(ViewGroup v) {
    viewStyle.applyTo(v);
  }

  void setLineTextScaleX(Lyrics.Script script, float textScaleX) {
    textStyles.get(script).setTextScaleX(textScaleX);
  }

  void setLineSpacing(Lyrics.Script script, float extra, float multiplier) {
    textStyles.get(script).setLineSpacing(extra, multiplier);
  }

  void setLineShadow(Lyrics.Script script, float radius, float dx, float dy, int color) {
    textStyles.get(script).setShadow(radius, dx, dy, color);
  }

  /**
   * Size in sp, converted by the helper with the given metrics; the overload taking a unit allows
   * other units.
   */
  void setLineTextSize(Lyrics.Script script, float size, DisplayMetrics metrics) {
    textStyles.get(script).setTextSizeSp(size, metrics);
  }

  void setLineGravity(Lyrics.Script script, int gravity) {
    textStyles.get(script).setGravity(gravity);
  }

  void setLineTextSize(Lyrics.Script script, int unit, float size, DisplayMetrics metrics) {
    textStyles.get(script).setTextSizeWithUnit(unit, size, metrics);
  }

  void setLinePadding(Lyrics.Script script, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
    viewStyles.get(script).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
  }

  /**
   * Any IllegalArgumentException raised by the helper for the given range passes straight to the
   * caller.
   */
  void setLineAutoSizeRange(Lyrics.Script script, int min, int max, int granularity, int unit, DisplayMetrics metrics) throws IllegalArgumentException {
    textStyles.get(script).setAutoSizeRange(min, max, granularity, unit, metrics);
  }

  void setLinePaddingRelative(Lyrics.Script script, int start, int top, int end, int bottom, View v) {
    viewStyles.get(script).setPaddingRelative(start, top, end, bottom, v);
  }

  void setLineBackgroundResource(Lyrics.Script script, int id, Context context) {
    viewStyles.get(script).setBackgroundResource(id, context);
  }

  void setLineAutoSizeMode(Lyrics.Script script, int mode, DisplayMetrics metrics) {
    textStyles.get(script).setAutoSizeMode(mode, metrics);
  }

  void setLineTextColor(Lyrics.Script script, ColorStateList textColor) {
    textStyles.get(script).setTextColor(textColor);
  }

  void setLineTypeface(Lyrics.Script script, Typeface font) {
    textStyles.get(script).setTypeface(font);
  }

  void setLineTypeface(Lyrics.Script script, Typeface font, int style) {
    textStyles.get(script).setTypefaceStyle(font, style);
  }

  void setLineBackground(Lyrics.Script script, Drawable background) {
    viewStyles.get(script).setBackground(background);
  }

  void setLineIncludeFontPadding(Lyrics.Script script, boolean includeFontPadding) {
    textStyles.get(script).setIncludeFontPadding(includeFontPadding);
  }

  void setLineAutoSizePresetSizes(Lyrics.Script script, int[] sizes, int unit, DisplayMetrics metrics) {
    textStyles.get(script).setAutoSizePresetSizes(sizes, unit, metrics);
  }

  /**
   * The script comes from the line view itself, so one instance styles lines of every script;
   * layout params go on first, then background and padding, then text styles.
   */
  void applyToLine(LyricsLineView lyricsLineView) {
    layoutStyles.get(lyricsLineView.getScript()).applyToView(lyricsLineView);
    viewStyles.get(lyricsLineView.getScript()).applyTo(lyricsLineView);
    textStyles.get(lyricsLineView.getScript()).applyTo(lyricsLineView);
  }

  /**
   * Copies into the helpers this object already holds, so their instances and the layout class
   * given to the constructor stay the same; copying from itself is skipped.
   */
  void copyFrom(ScriptViewStyles styles) {
    if (this != styles) {
      viewStyle.copyFrom(styles.viewStyle);
      for (Lyrics.Script script : Lyrics.Script.values()) {
        textStyles.get(script).copyFrom(styles.textStyles.get(script));
        viewStyles.get(script).copyFrom(styles.viewStyles.get(script));
        layoutStyles.get(script).copyFrom(styles.layoutStyles.get(script));
      }
    }
  }

  int getItemPaddingBottom() {
    return viewStyle.getBottom();
  }

  int getItemPaddingRight(View view) {
    return viewStyle.getRight(view);
  }

  int getLinePaddingRight(Lyrics.Script script, View view) {
    return viewStyles.get(script).getRight(view);
  }

  /**
   * Line getters like this one return the value stored in that script's text helper, whether set
   * directly, loaded from attributes or copied.
   */
  Typeface getLineTypeface(Lyrics.Script script) {
    return textStyles.get(script).getTypeface();
  }

  void setLineAnimationColor(Lyrics.Script script, ColorStateList colors) {
    textStyles.get(script).setAnimationColor(colors);
  }

  void setLineElegantTextHeight(Lyrics.Script script, boolean elegantTextHeight) {
    textStyles.get(script).setElegantTextHeight(elegantTextHeight);
  }

  void setLineLetterSpacing(Lyrics.Script script, float letterSpacing) {
    textStyles.get(script).setLetterSpacing(letterSpacing);
  }

  /**
   * Single-color overload, stored through the helper's value setter rather than as a
   * ColorStateList.
   */
  void setLineTextColor(Lyrics.Script script, int color) {
    textStyles.get(script).setTextColorValue(color);
  }

  /**
   * Absolute margins stored in this script's layout helper; they reach a view only through
   * applyToLine.
   */
  void setLineLayoutMargins(Lyrics.Script script, int left, int top, int right, int bottom) {
    layoutStyles.get(script).setMargins(left, top, right, bottom);
  }

  /**
   * Relative margins, like relative padding, pass the view to the helper to place start and end.
   */
  void setLineLayoutMarginsRelative(Lyrics.Script script, int start, int top, int end, int bottom, View v) {
    layoutStyles.get(script).setRelativeMargins(start, top, end, bottom, v);
  }

  float getLineTextSize(Lyrics.Script script) {
    return textStyles.get(script).getTextSize();
  }

  int getItemPaddingStart(View view) {
    return viewStyle.getStart(view);
  }

  int getLinePaddingStart(Lyrics.Script script, View view) {
    return viewStyles.get(script).getStart(view);
  }

  void setLineBreakStrategy(Lyrics.Script script, int breakStrategy) {
    textStyles.get(script).setBreakStrategy(breakStrategy);
  }

  /**
   * Item-level background only; per-script line backgrounds come from getLineBackground.
   */
  Drawable getBackground() {
    return viewStyle.getBackground();
  }

  int getItemPaddingEnd(View view) {
    return viewStyle.getEnd(view);
  }

  int getLinePaddingEnd(Lyrics.Script script, View view) {
    return viewStyles.get(script).getEnd(view);
  }

  ColorStateList getLineTextColors(Lyrics.Script script) {
    return textStyles.get(script).getTextColor();
  }

  void setLineAnimationColor(Lyrics.Script script, int color) {
    textStyles.get(script).setAnimationColorValue(color);
  }

  float getLineTextScaleX(Lyrics.Script script) {
    return textStyles.get(script).getTextScaleX();
  }

  /**
   * Horizontal margins are read with a view, as the matching setters may store them as start and
   * end.
   */
  int getLineLayoutLeftMargin(Lyrics.Script script, View view) {
    return layoutStyles.get(script).getLeftMargin(view);
  }

  void setLineBackgroundColor(Lyrics.Script script, int color) {
    viewStyles.get(script).setBackgroundColor(color);
  }

  float getLineShadowRadius(Lyrics.Script script) {
    return textStyles.get(script).getShadowRadius();
  }

  int getLineLayoutRightMargin(Lyrics.Script script, View view) {
    return layoutStyles.get(script).getRightMargin(view);
  }

  /**
   * Width is kept in the script's layout helper and applied to line views in applyToLine.
   */
  void setLineLayoutWidth(Lyrics.Script script, int width) {
    layoutStyles.get(script).setWidth(width);
  }

  float getLineShadowDx(Lyrics.Script script) {
    return textStyles.get(script).getShadowDx();
  }

  int getLineLayoutStartMargin(Lyrics.Script script, View view) {
    return layoutStyles.get(script).getStartMargin(view);
  }

  void setLineLayoutHeight(Lyrics.Script script, int height) {
    layoutStyles.get(script).setHeight(height);
  }

  float getLineShadowDy(Lyrics.Script script) {
    return textStyles.get(script).getShadowDy();
  }

  int getLineLayoutEndMargin(Lyrics.Script script, View view) {
    return layoutStyles.get(script).getEndMargin(view);
  }

  void setLineLayoutGravity(Lyrics.Script script, int gravity) {
    layoutStyles.get(script).setGravity(gravity);
  }

  int getLineShadowColor(Lyrics.Script script) {
    return textStyles.get(script).getShadowColor();
  }

  boolean isLineIncludeFontPadding(Lyrics.Script script) {
    return textStyles.get(script).isIncludeFontPadding();
  }

  float getLineSpacingMultiplier(Lyrics.Script script) {
    return textStyles.get(script).getLineSpacingMultiplier();
  }

  float getLineSpacingExtra(Lyrics.Script script) {
    return textStyles.get(script).getLineSpacingExtra();
  }

  boolean isLineElegantTextHeight(Lyrics.Script script) {
    return textStyles.get(script).isElegantTextHeight();
  }

  float getLineLetterSpacing(Lyrics.Script script) {
    return textStyles.get(script).getLetterSpacing();
  }

  int getLineBreakStrategy(Lyrics.Script script) {
    return textStyles.get(script).getBreakStrategy();
  }

  /**
   * Returns the auto-size mode stored by setLineAutoSizeMode or loaded from attributes.
   */
  int getLineAutoSizeTextType(Lyrics.Script script) {
    return textStyles.get(script).getAutoSizeMode();
  }

  int getLineAutoSizeStepGranularity(Lyrics.Script script) {
    return textStyles.get(script).getAutoSizeStepGranularity();
  }

  int getLineAutoSizeMinTextSize(Lyrics.Script script) {
    return textStyles.get(script).getAutoSizeMinTextSize();
  }

  int getLineAutoSizeMaxTextSize(Lyrics.Script script) {
    return textStyles.get(script).getAutoSizeMaxTextSize();
  }

  int[] getAutoSizeTextSizes(Lyrics.Script script) {
    return textStyles.get(script).getAutoSizePresetSizes();
  }

  ColorStateList getLineAnimationColor(Lyrics.Script script) {
    return textStyles.get(script).getAnimationColor();
  }

  int getLinePaddingTop(Lyrics.Script script) {
    return viewStyles.get(script).getTop();
  }

  int getLinePaddingBottom(Lyrics.Script script) {
    return viewStyles.get(script).getBottom();
  }

  /**
   * Per-script line background, stored in that script's background/padding helper.
   */
  Drawable getLineBackground(Lyrics.Script script) {
    return viewStyles.get(script).getBackground();
  }

  int getLineLayoutWidth(Lyrics.Script script) {
    return layoutStyles.get(script).getWidth();
  }

  int getLineLayoutHeight(Lyrics.Script script) {
    return layoutStyles.get(script).getHeight();
  }
}
