package com.valvotia.android.sdk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;


import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class LyricsLineView extends AbstractView {

    /**
     * Holds the view weakly so registration with a Valvotia instance does not keep a detached
     * view alive; after collection, callbacks do nothing.
     */
    private static final class LyricsObserver implements Valvotia.Observer<Lyrics> {

        final WeakReference<LyricsLineView> viewRef;

        LyricsObserver(LyricsLineView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onChanged(Lyrics lyrics) {
            forwardLyrics(lyrics);
        }

        public void forwardLyrics(Lyrics lyrics) {
            LyricsLineView view = viewRef.get();
            if (view != null) {
                view.setLyrics(lyrics);
            }
        }

    }

    /**
     * Holds the view weakly like LyricsObserver and drops null states before they reach the view.
     */
    private static final class PlaybackObserver implements Valvotia.Observer<AnimationFacade.AnimationState> {

        private final WeakReference<LyricsLineView> viewRef;

        PlaybackObserver(LyricsLineView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onChanged(AnimationFacade.AnimationState position) {
            forwardPosition(position);
        }

        public void forwardPosition(AnimationFacade.AnimationState position) {
            if (position != null) {
                LyricsLineView view = viewRef.get();
                if (view != null) {
                    view.onPlaybackPosition(position);
                }
            }
        }

    }

    public interface OnActiveListener {

        /**
         * Invoked when this view has become active.
         *
         * @param view this view.
         */
        void onActive(LyricsLineView view);

    }

    /**
     * The text is not to be automatically sized.
     *
     * @see #getAutoSizeTextType()
     */
    public static final int AUTO_SIZE_TEXT_TYPE_NONE = 0;

    /**
     * The text is to be automatically sized to match the view fully uniformly.
     *
     * @see #getAutoSizeTextType()
     */
    public static final int AUTO_SIZE_TEXT_TYPE_UNIFORM = 1;

    /**
     * Represents an invalid line index.
     *
     * @see #setIndex(int)
     * @see #getIndex()
     */
    public static final int NO_INDEX = -1;

    private OnActiveListener activeListener;

    private boolean attachedInTree;

    private int baselineOffset;

    private boolean active;

    private int animationColor;

    private float textSkewX = 0;

    private int textColor;

    private boolean visibleInTree;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private final ArrayList<KaraokeLine> lines = new ArrayList<>();

    private final Valvotia.Observer<Lyrics> lyricsObserver = new LyricsObserver(this);

    private final Valvotia.Observer<AnimationFacade.AnimationState> playbackObserver = new PlaybackObserver(this);

    private Lyrics lyrics;

    private int index = NO_INDEX;

    private Lyrics.Script script = Lyrics.Script.ORIGINAL;

    private KaraokeText currentLine = KaraokeText.EMPTY;

    private TimeRange timeRange = TimeRange.EMPTY;

    private boolean moderateTransition = true;

    private int latencyOffset = 0;

    private boolean needsUpdate = false;

    private long lastUpdateTime = 0;

    private LyricsLineStyle style = new LyricsLineStyle();

    private Valvotia valvotia;

    private int measuredWidth, measuredHeight;

    private TextPaint scratchPaint = null;

    private long windowStartTime = 0;

    private int frameCount = 0;

    public LyricsLineView(Context context) {
        this(context, null);
    }

    public LyricsLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricsLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pairs each attribute key with its styleable index for LyricsLineStyle.readAttributes.
        // SparseIntArray keeps keys sorted, so the out-of-order put for 131092 has no effect on
        // lookups.
        SparseIntArray attrMap = new SparseIntArray();

        attrMap.put(131072, R.styleable.LyricsLineView_android_gravity);
        attrMap.put(131073, R.styleable.LyricsLineView_android_typeface);
        attrMap.put(131074, R.styleable.LyricsLineView_android_textStyle);
        attrMap.put(131075, R.styleable.LyricsLineView_android_textSize);
        attrMap.put(131076, R.styleable.LyricsLineView_android_textColor);
        attrMap.put(131077, R.styleable.LyricsLineView_android_textScaleX);
        attrMap.put(131078, R.styleable.LyricsLineView_android_shadowColor);
        attrMap.put(131079, R.styleable.LyricsLineView_android_shadowDx);
        attrMap.put(131080, R.styleable.LyricsLineView_android_shadowDy);
        attrMap.put(131081, R.styleable.LyricsLineView_android_shadowRadius);
        attrMap.put(131082, R.styleable.LyricsLineView_android_includeFontPadding);
        attrMap.put(131083, R.styleable.LyricsLineView_android_lineSpacingExtra);
        attrMap.put(131084, R.styleable.LyricsLineView_android_lineSpacingMultiplier);

        attrMap.put(131085, R.styleable.LyricsLineView_valvotia_fontFamily);
        attrMap.put(131086, R.styleable.LyricsLineView_valvotia_elegantTextHeight);
        attrMap.put(131087, R.styleable.LyricsLineView_valvotia_letterSpacing);
        attrMap.put(131088, R.styleable.LyricsLineView_valvotia_fontFeatureSettings);
        attrMap.put(131089, R.styleable.LyricsLineView_valvotia_breakStrategy);
        attrMap.put(131090, R.styleable.LyricsLineView_valvotia_autoSizeTextType);
        attrMap.put(131091, R.styleable.LyricsLineView_valvotia_autoSizeStepGranularity);
        attrMap.put(131093, R.styleable.LyricsLineView_valvotia_autoSizeMinTextSize);
        attrMap.put(131094, R.styleable.LyricsLineView_valvotia_autoSizeMaxTextSize);
        attrMap.put(131092, R.styleable.LyricsLineView_valvotia_autoSizePresetSizes);
        attrMap.put(131095, R.styleable.LyricsLineView_valvotia_textColorAnimation);

        // Density is set on the paint before the style is applied, so size conversions made while
        // the style is applied see it.
        textPaint.density = getResources().getDisplayMetrics().density;

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.LyricsLineView, defStyleAttr, 0);

        LyricsLineStyle styleAttrs = new LyricsLineStyle();
        styleAttrs.readAttributes(context, typedArray, attrMap);
        styleAttrs.applyTo(this);

        // Text from XML is applied after the style, so its first layout uses the styled paint.
        CharSequence text = null;
        if (typedArray.hasValue(R.styleable.LyricsLineView_android_text)) {
            text = typedArray.getText(R.styleable.LyricsLineView_android_text);
        }
        if (text != null) {
            setText(text);
        }
        // The typed array is recycled here and must not be read after this point.
        typedArray.recycle();
    }

    private Layout buildLayout(int width, int height) {
        final int autoSizeType = style.getAutoSizeMode();
        // The auto-size result is written into textPaint before the layout is built, so line
        // breaks, widths and later drawing all use the chosen size.
        if (autoSizeType == AUTO_SIZE_TEXT_TYPE_UNIFORM) {
            float textSize = computeAutoSizeTextSize(width, height);
            textPaint.setTextSize(textSize);
        }

        Layout layout = createLayout(currentLine, textPaint, width);
        final int lineCount = layout.getLineCount();

        // Without a Valvotia instance, position -1 and mode 1 leave every rebuilt line
        // unfilled.
        int playbackPosition = valvotia == null ? -1 : valvotia.animationController().getPosition();
        int animateAs = valvotia == null ? 1 : valvotia.animationController().getAnimateAs(script).value;
        // Lines are rebuilt on every measure pass, so fill state survives a relayout only through
        // the progress replay below.
        lines.clear();
        lines.ensureCapacity(lineCount);
        for (int i = 0; i < lineCount; i++) {
            KaraokeText line = currentLine.slice(layout.getLineStart(i), layout.getLineEnd(i));
            KaraokeLine kLine = new KaraokeLine(textPaint, line,
                    layout.getLineLeft(i), layout.getLineTop(i),
                    layout.getLineRight(i), layout.getLineBottom(i),
                    layout.getLineBaseline(i));
            // Progress is replayed only for a positive position; otherwise new lines start empty
            // until the next position update.
            if (playbackPosition > 0) {
                kLine.updateProgress(playbackPosition, active, animateAs);
            }
            lines.add(kLine);
        }
        return layout;
    }

    private Layout createLayout(CharSequence text, TextPaint workPaint, int width) {
        StaticLayout.Builder layoutBuilder = StaticLayout.Builder
                .obtain(text, 0, text.length(), workPaint, width)
                .setAlignment(getLayoutAlignment())
                .setLineSpacing(style.getLineSpacingExtra(), style.getLineSpacingMultiplier())
                .setIncludePad(style.isIncludeFontPadding())
                .setBreakStrategy(style.getBreakStrategy())
                .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        // Justification and hyphenation stay off because onDraw draws each line's slice with plain
        // drawText from the line's left edge. Stretched spaces or inserted hyphens would not match
        // that drawing.
        layoutBuilder.setJustificationMode(Layout.JUSTIFICATION_MODE_NONE);
        return layoutBuilder.build();
    }

    /**
     * Lyrics updates follow attachment alone, but position updates also need the view to be shown,
     * so hidden lines do no per-frame work.
     */
    private void updateSubscriptions() {
        Logger2.info("%02d update subscriptions: isAttachedInTree=%s, isVisibleInTree=%s",
                Logger2.packArgs(index, attachedInTree, visibleInTree));

        // Without an instance nothing is registered; setValvotia calls this again once an
        // instance is given.
        if (valvotia == null) {
            return;
        }

        boolean shouldRegister = attachedInTree;
        Valvotia.Observable<Lyrics> playbackObservable = valvotia.getLyricsObservable();
        if (shouldRegister) {
            playbackObservable.registerObserver(lyricsObserver);
        } else {
            playbackObservable.unregisterObserver(lyricsObserver);
        }

        if (attachedInTree && visibleInTree) {
            valvotia.animationController().getStateObservable().registerObserver(playbackObserver);
        } else {
            valvotia.animationController().getStateObservable().unregisterObserver(playbackObserver);
        }
    }

    private void onPlaybackPosition(AnimationFacade.AnimationState position) {
        int p = position.positionMillis;
        // The measured draw latency is added only to positions with a negative timestamp and a
        // position of at least 0. Example: position 4000 with an offset of 30 becomes 4030.
        if (position.timeNanos < 0 && p > -1) {
            p += latencyOffset;
        }
        boolean shouldUpdate;
        boolean active;
        // The range is half-open, so a position equal to timeRange.end is already outside it.
        if (p < timeRange.start || p >= timeRange.end) {
            // Outside the range, lines are updated only when the view was active, so they get
            // cleared once and are then left alone.
            shouldUpdate = this.active;
            active = false;
        } else {
            shouldUpdate = true;
            active = true;
        }
        if (shouldUpdate) {
            int h = getHeight(), w = getWidth();
            int pl = getPaddingLeft(), pt = getPaddingTop(), pr = getPaddingRight(), pb = getPaddingBottom();
            // The rect starts inverted, left at the right content edge and right at the left one,
            // so the first changed line's bounds win the min and max below.
            dirtyRect.left = w - pr;
            dirtyRect.top = h - pb;
            dirtyRect.right = pl;
            dirtyRect.bottom = pt;
            boolean changed = false;
            final int animateAs = position.typeByScript.get(script).value;
            for (int i = 0, n = lines.size(); i < n; i++) {
                KaraokeLine line = lines.get(i);
                line.updateProgress(p, active, animateAs);
                changed = changed || line.changed;
                if (line.changed) {
                    dirtyRect.left = Math.min(dirtyRect.left, line.dirtyBounds.left);
                    dirtyRect.right = Math.max(dirtyRect.right, line.dirtyBounds.right);
                    dirtyRect.top = Math.min(dirtyRect.top, line.dirtyBounds.top);
                    dirtyRect.bottom = Math.max(dirtyRect.bottom, line.dirtyBounds.bottom);
                }
            }
            if (changed) {
                needsUpdate = true;
                lastUpdateTime = SystemClock.elapsedRealtime();
                invalidate();
            }
        }
        // The listener fires only on the inactive-to-active edge. It runs before the field is
        // updated, so inside the callback the view still reports its previous state.
        if (!this.active && active) {
            if (activeListener != null) {
                activeListener.onActive(this);
            }
        }
        this.active = active;
    }

    private void setAttached(boolean isAttached) {
        if (attachedInTree != isAttached) {
            attachedInTree = isAttached;
            updateSubscriptions();
        }
    }

    void applyTextStyle(Typeface typeface, boolean fakeBold, float skewX) {
        boolean changed = false;
        // The typeface is compared by reference. Any change requests a layout as well as a redraw
        // because glyph widths change.
        if (textPaint.getTypeface() != typeface) {
            textPaint.setTypeface(typeface);
            changed = true;
        }
        if (textPaint.isFakeBoldText() != fakeBold) {
            textPaint.setFakeBoldText(fakeBold);
            changed = true;
        }
        if (textSkewX != skewX) {
            textSkewX = skewX;
            textPaint.setTextSkewX(skewX);
            changed = true;
        }
        if (changed) {
            requestLayout();
            invalidate();
        }
    }

    private void setVisibleInTree(boolean isVisible) {
        if (visibleInTree != isVisible) {
            visibleInTree = isVisible;
            updateSubscriptions();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Colours are recomputed only when one of the lists depends on state.
        if (style.getTextColor().isStateful() || style.getAnimationColor().isStateful()) {
            updateColors();
        }
    }

    private void updateCurrentLine() {
        Lyrics.ScriptLines lines = lyrics == null ? null : lyrics.getLines(script);
        KaraokeText currentLine;
        TimeRange timeRange;
        // A missing script or an out-of-range index shows empty text rather than failing.
        if (lines == null || index < 0 || index >= lines.lines.length) {
            currentLine = KaraokeText.EMPTY;
            timeRange = TimeRange.fromText(currentLine);
        } else {
            currentLine = lines.lines[index];
            // With moderate transition, the range runs from this line's first span start to the
            // next line's first span start, so the line stays active through the gap. Example:
            // starts of 12000 and 15500 give [12000, 15500). A line with no spans contributes 0.
            if (moderateTransition && index < lines.lines.length - 1) {
                KaraokeText nextLine = lines.lines[index + 1];
                KaraokeText.KaraokeSpan first = currentLine.getFirstSpan();
                KaraokeText.KaraokeSpan last = nextLine.getFirstSpan();
                timeRange = TimeRange.of(
                        first == null ? 0 : first.startTime,
                        last == null ? 0 : last.startTime);
            } else {
                timeRange = TimeRange.fromText(currentLine);
            }
        }
        this.currentLine = currentLine;
        this.timeRange = timeRange;
    }

    private void updateColors() {
        final int[] states = getDrawableState();
        boolean changed = false;

        // Colours are resolved against the current drawable state, with 0 used when no state
        // matches, and a redraw is requested only when a resolved colour changes.
        int textColor = style.getTextColor().getColorForState(states, 0);
        if (textColor != this.textColor) {
            this.textColor = textColor;
            changed = true;
        }

        int animationColor = style.getAnimationColor().getColorForState(states, 0);
        if (animationColor != this.animationColor) {
            this.animationColor = animationColor;
            changed = true;
        }

        if (changed) {
            invalidate();
        }
    }

    private Layout.Alignment getLayoutAlignment() {
        switch (getTextAlignment()) {
            case TEXT_ALIGNMENT_CENTER:
                return Layout.Alignment.ALIGN_CENTER;
            case TEXT_ALIGNMENT_GRAVITY:
                return getLayoutAlignmentFromGravity();
            case TEXT_ALIGNMENT_TEXT_START:
                return Layout.Alignment.ALIGN_NORMAL;
            case TEXT_ALIGNMENT_TEXT_END:
                return Layout.Alignment.ALIGN_OPPOSITE;
            // View start and end are resolved against this view's layout direction, while text
            // start and end follow the paragraph direction through NORMAL and OPPOSITE.
            case TEXT_ALIGNMENT_VIEW_START:
                return getLayoutDirection() == LAYOUT_DIRECTION_RTL ?
                        Layout.Alignment.ALIGN_OPPOSITE :
                        Layout.Alignment.ALIGN_NORMAL;
            case TEXT_ALIGNMENT_VIEW_END:
                return getLayoutDirection() == LAYOUT_DIRECTION_RTL ?
                        Layout.Alignment.ALIGN_NORMAL :
                        Layout.Alignment.ALIGN_OPPOSITE;
        }
        // Inherited or unknown text alignment is treated as normal.
        return Layout.Alignment.ALIGN_NORMAL;
    }

    private Layout.Alignment getLayoutAlignmentFromGravity() {
        // RELATIVE_LAYOUT_DIRECTION is kept in the mask so START and END still carry their
        // relative bit and match their own cases, not LEFT or RIGHT.
        final int absoluteGravity = style.getGravity() & (Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.RELATIVE_LAYOUT_DIRECTION);
        switch (absoluteGravity) {
            case Gravity.LEFT:
            case Gravity.START:
                return Layout.Alignment.ALIGN_NORMAL;
            case Gravity.CENTER_HORIZONTAL:
                return Layout.Alignment.ALIGN_CENTER;
            case Gravity.RIGHT:
            case Gravity.END:
                return Layout.Alignment.ALIGN_OPPOSITE;
        }
        // Gravity with no recognised horizontal part falls back to normal alignment.
        return Layout.Alignment.ALIGN_NORMAL;
    }

    @Override
    protected int measureMaximumHeight() {
        return measuredHeight;
    }

    @Override
    protected int measureMaximumWidth() {
        return measuredWidth;
    }

    @Override
    protected int measureMinimumHeight() {
        return Math.max(measuredHeight, super.measureMinimumHeight());
    }

    @Override
    protected int measureMinimumWidth() {
        return Math.max(measuredWidth, super.measureMinimumWidth());
    }

    public void onAttachedToParent() {
        // Visibility is re-read from isShown, since a parent being attached can change it without
        // a visibility callback to this view.
        setVisibleInTree(isShown());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAttached(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setAttached(false);
    }

    /*
     * Union of the regions of all lines whose progress changed on the last playback update.
     */
    private final Rect dirtyRect = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Latency is sampled only on draws caused by a position change, and the flag is cleared so
        // later redraws do not count again.
        if (needsUpdate) {
            long now = SystemClock.elapsedRealtime();
            needsUpdate = false;
            frameCount++;
            int elapsed = (int) (now - lastUpdateTime);
            // The offset is a running average of the time from a position update to the next draw,
            // kept between 0 and 50 ms. Example: offset 20 and elapsed 40 give 30.
            latencyOffset = LyricsUtils.clamp((latencyOffset + elapsed) / 2, 0, 50);
            // The frame counter restarts once more than 1000 ms have passed since the current
            // window began.
            if (now - windowStartTime > 1000) {
                windowStartTime = now;
                frameCount = 0;
            }
        }
        canvas.save();
        int clipX = getPaddingLeft();
        int clipY = getPaddingTop();
        canvas.clipRect(clipX, clipY, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Content is clipped to the padding box, and drawing moves to the left padding and the
        // gravity offset worked out in onMeasure.
        canvas.translate(clipX, baselineOffset);

        for (int i = 0, n = lines.size(); i < n; i++) {
            KaraokeLine line = lines.get(i);
            // A line that is empty or full is drawn once in a single colour.
            if (line.progressWidth <= 0 || line.progressWidth >= line.fullWidth) {
                textPaint.setColor(line.progressWidth <= 0 ? textColor : animationColor);
                canvas.drawText(line.line, 0, line.line.length(), line.left, line.baseline, textPaint);
            } else {
                // A partly filled line is drawn twice, split by clips at left + progressWidth: the
                // animation colour before the split and the text colour after it.
                textPaint.setColor(animationColor);
                canvas.save();
                canvas.clipRect(line.left, line.top, line.left + line.progressWidth, line.bottom);
                canvas.drawText(line.line, 0, line.line.length(), line.left, line.baseline, textPaint);
                canvas.restore();

                textPaint.setColor(textColor);
                canvas.save();
                canvas.clipRect(line.left + line.progressWidth, line.top, line.right, line.bottom);
                canvas.drawText(line.line, 0, line.line.length(), line.left, line.baseline, textPaint);
                canvas.restore();
            }
        }

        canvas.restore();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        // The view counts as attached again only when it still has a window token.
        setAttached(getWindowToken() != null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Correct the width
        int textWidth;
        // An exact width is used as given, less padding, and never goes below 0.
        if (widthMode == MeasureSpec.EXACTLY) {
            textWidth = Math.max(0, widthSize - getHorizontalPadding());
        } else {
            // Otherwise the width is the unbroken text width plus padding, at least the suggested
            // minimum, capped by an AT_MOST size, then reduced by the padding again.
            float desiredWidth = Layout.getDesiredWidth(currentLine, textPaint);
            int desiredWidthCeil = (int) Math.ceil(desiredWidth);
            desiredWidthCeil += getHorizontalPadding();
            desiredWidthCeil = Math.max(desiredWidthCeil, getSuggestedMinimumWidth());

            textWidth = Math.max(0, (widthMode == MeasureSpec.AT_MOST ?
                    Math.min(widthSize, desiredWidthCeil) : desiredWidthCeil) - getHorizontalPadding());
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Correct the height
        int textHeight;
        if (heightMode == MeasureSpec.EXACTLY) {
            textHeight = heightSize - getVerticalPadding();
        } else {
            // An unspecified height becomes Integer.MAX_VALUE less padding. It only bounds
            // auto-sizing and is floored at 0 below.
            textHeight = heightMode == MeasureSpec.AT_MOST ? heightSize : Integer.MAX_VALUE;
            textHeight -= getVerticalPadding();
        }
        Layout boring = buildLayout(textWidth, Math.max(0, textHeight));
        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();
        int contentHeight = boring.getHeight();
        measuredWidth = boring.getWidth() + getHorizontalPadding();
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            measuredHeight = contentHeight + topPadding + bottomPadding;
        }
        // The vertical offset of the text block follows the gravity. Example: height 100, padding
        // 10 and 10, content 40 gives a centred offset of 10 + (100 - 20 - 40) / 2 = 30.
        int vGravity = style.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        switch (vGravity) {
            case Gravity.TOP:
                baselineOffset = topPadding;
                break;
            case Gravity.BOTTOM:
                baselineOffset = measuredHeight - contentHeight - bottomPadding;
                break;
            default:
                baselineOffset = topPadding + (measuredHeight - topPadding - bottomPadding - contentHeight) / 2;
                break;
        }
        // This runs last so measuredWidth and measuredHeight, returned by the measure overrides,
        // already hold this pass's values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // A temporary detach drops subscriptions like a real one.
        setAttached(false);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        setVisibleInTree(isShown());
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return LyricsLineView.class.getName();
    }

    public ColorStateList getAnimationColors() {
        return style.getAnimationColor();
    }

    /**
     * Returns the maximum text size used for auto-sizing.
     *
     * @return the maximum text size used for auto-sizing.
     * @see #setAutoSizeTextTypeUniformWithConfiguration(int, int, int, int)
     * @see #setAutoSizeTextTypeUniformWithPresetSizes(int[], int)
     * @attr ref R.styleable.LyricsLineView_valvotia_autoSizeMaxTextSize
     */
    public int getAutoSizeMaxTextSize() {
        return style.getAutoSizeMaxTextSize();
    }

    /**
     * Returns the minimum text size used for auto-sizing.
     *
     * @return the minimum text size used for auto-sizing.
     * @see #setAutoSizeTextTypeUniformWithConfiguration(int, int, int, int)
     * @see #setAutoSizeTextTypeUniformWithPresetSizes(int[], int)
     * @attr ref R.styleable.LyricsLineView_valvotia_autoSizeMinTextSize
     */
    public int getAutoSizeMinTextSize() {
        return style.getAutoSizeMinTextSize();
    }

    /**
     * Returns the size increment used for auto-sizing.
     *
     * @return the size increment used for auto-sizing.
     * @see #setAutoSizeTextTypeUniformWithConfiguration(int, int, int, int)
     * @attr ref R.styleable.LyricsLineView_valvotia_autoSizeStepGranularity
     */
    public int getAutoSizeStepGranularity() {
        return style.getAutoSizeStepGranularity();
    }

    /**
     * Returns an array of integers representing the sizes available for configuring
     * the text size.
     *
     * @return an array of integers with currently available auto size levels of the text.
     * @see #setAutoSizeTextTypeUniformWithConfiguration(int, int, int, int)
     * @see #setAutoSizeTextTypeUniformWithPresetSizes(int[], int)
     * @attr ref R.styleable.LyricsLineView_valvotia_autoSizePresetSizes
     */
    public int[] getAutoSizeTextAvailableSizes() {
        return style.getAutoSizePresetSizes();
    }

    /**
     * Return the text auto size configuration.
     *
     * @return one of {@link #AUTO_SIZE_TEXT_TYPE_NONE} or
     * {@link #AUTO_SIZE_TEXT_TYPE_UNIFORM}.
     * @see #setAutoSizeTextTypeWithDefaults(int)
     * @attr ref R.styleable.LyricsLineView_valvotia_autoSizeTextType
     */
    public int getAutoSizeTextType() {
        return style.getAutoSizeMode();
    }

    /**
     * Returns the break strategy used to break lines within
     * individual paragraphs of this line.
     *
     * @return the break strategy
     */
    public int getBreakStrategy() {
        return style.getBreakStrategy();
    }

    /**
     * Gets the current animation color for the line.
     *
     * @return the current animation color.
     * @see #setAnimationColor(int)
     * @attr ref R.styleable.LyricsLineView_valvotia_textColorAnimation
     */
    public int getCurrentAnimationColor() {
        return animationColor;
    }

    /**
     * Gets the current text color for the line.
     *
     * @return the current text color.
     * @see #setTextColor(int)
     * @attr ref R.styleable.LyricsLineView_android_textColor
     */
    public int getCurrentTextColor() {
        return textColor;
    }

    /**
     * Get currently configured font feature settings. The format is the same as
     * the CSS font-feature-settings attribute.
     *
     * @return The font feature settings
     * @see #setFontFeatureSettings(String)
     * @attr ref R.styleable.LyricsLineView_valvotia_fontFeatureSettings
     */
    public String getFontFeatureSettings() {
        return textPaint.getFontFeatureSettings();
    }

    /**
     * Returns the font variation settings. The format is the same as the CSS
     * font-variation-settings attribute.
     *
     * @return the font variation settings.
     */
    public String getFontVariationSettings() {
        return textPaint.getFontVariationSettings();
    }

    /**
     * Return the text gravity.
     *
     * @return the gravity
     * @attr ref R.styleable#LyricsLineView_android_gravity
     */
    public int getGravity() {
        return style.getGravity();
    }

    /**
     * Returns whether to include font padding when measuring widget.
     *
     * @return true if the padding is included, false otherwise.
     * @attr ref R.styleable.LyricsLineView_android_includeFontPadding
     */
    public boolean getIncludeFontPadding() {
        return style.isIncludeFontPadding();
    }

    /**
     * Gets the index of the currently displayed lyrics line.
     *
     * @return index of the currently displayed lyrics line.
     * @see #setIndex(int)
     */
    public int getIndex() {
        return index;
    }

    /**
     * Returns text letter-spacing.
     *
     * @return the letter-spacing of the text.
     * @attr ref R.styleable.LyricsLineView_valvotia_letterSpacing
     */
    public float getLetterSpacing() {
        return textPaint.getLetterSpacing();
    }

    /**
     * Returns the extra spacing between lines.
     *
     * @return the extra spacing between lines
     * @see #setLineSpacing(float, float)
     * @attr ref R.styleable.LyricsLineView_android_lineSpacingExtra
     */
    public float getLineSpacingExtra() {
        return style.getLineSpacingExtra();
    }

    /**
     * Returns the multiplier for the line spacing.
     *
     * @return the multiplier for the line spacing
     * @see #setLineSpacing(float, float)
     * @attr ref R.styleable.LyricsLineView_android_lineSpacingMultiplier
     */
    public float getLineSpacingMultiplier() {
        return style.getLineSpacingMultiplier();
    }

    Lyrics getLyrics() {
        return lyrics;
    }

    public boolean getModerateTransition() {
        return moderateTransition;
    }

    public OnActiveListener getOnActiveListener() {
        return activeListener;
    }

    /**
     * Get the valvotia instance this view is the subscriber of.
     *
     * @return Returns the valvotia instance given `setValvotia`.
     * @see #setValvotia(Valvotia)
     */
    public Valvotia getValvotia() {
        return valvotia;
    }

    public Lyrics.Script getScript() {
        return script;
    }

    /**
     * Return the shadow layer color.
     *
     * @return the color of the shadow.
     * @see #setShadowLayer(float, float, float, int)
     * @attr ref R.styleable.LyricsLineView_android_shadowColor
     */
    public int getShadowColor() {
        return style.getShadowColor();
    }

    /**
     * Return the horizontal offset of the shadow layer.
     *
     * @return the horizontal offset of the shadow
     * @see #setShadowLayer(float, float, float, int)
     * @attr ref R.styleable.LyricsLineView_android_shadowDx
     */
    public float getShadowDx() {
        return style.getShadowDx();
    }

    /**
     * Return the vertical offset of the shadow layer.
     *
     * @return the vertical offset of the shadow
     * @see #setShadowLayer(float, float, float, int)
     * @attr ref R.styleable.LyricsLineView_android_shadowDy
     */
    public float getShadowDy() {
        return style.getShadowDy();
    }

    /**
     * Return the shadow layer blur radius.
     *
     * @return the radius of the shadow
     * @see #setShadowLayer(float, float, float, int)
     * @attr ref R.styleable.LyricsLineView_android_shadowRadius
     */
    public float getShadowRadius() {
        return style.getShadowRadius();
    }

    CharSequence getText() {
        Lyrics lyrics = this.lyrics;
        if (lyrics == null) {
            return null;
        }
        Lyrics.ScriptLines lines = lyrics.getLines(script);
        if (lines == null) {
            return null;
        }
        // Null is returned when there are no lyrics, no lines for the script, or the index is out
        // of range.
        if (index >= 0 && index < lines.lines.length) {
            return lines.lines[index];
        }
        return null;
    }

    /**
     * Gets the text colors.
     *
     * @return the text color.
     * @see #setTextColor(int)
     * @see #getCurrentTextColor()
     * @attr ref R.styleable.LyricsLineView_android_textColor
     */
    public ColorStateList getTextColors() {
        return style.getTextColor();
    }

    /**
     * Returns the extent by which text is stretched horizontally.
     *
     * @return the scaling factor.
     * @attr ref R.styleable.LyricsLineView_android_textScaleX
     */
    public float getTextScaleX() {
        return textPaint.getTextScaleX();
    }

    /**
     * Returns the size of the text.
     *
     * @return the size of the text in pixels.
     * @see #setTextSize(int, float)
     * @attr ref R.styleable.LyricsLineView_android_textSize
     */
    public float getTextSize() {
        return textPaint.getTextSize();
    }

    TimeRange getTimeRange() {
        return timeRange;
    }

    /**
     * Gets the current typeface.
     *
     * @return the current typeface.
     * @see #setTypeface(Typeface)
     */
    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    /**
     * Returns whether to enable elegant text height.
     *
     * @return true if the elegant text height is enabled, false otherwise.
     * @attr ref R.styleable.LyricsLineView_valvotia_elegantTextHeight
     */
    public boolean isElegantTextHeight() {
        return textPaint.isElegantTextHeight();
    }

    /**
     * Set the animation <b>color</b> for the line
     *
     * @param animationColor A color value in the form 0xAARRGGBB. Do not pass a resource id.
     * @attr ref R.styleable.LyricsLineView_valvotia_textColorAnimation
     * @see #getAnimationColors()
     * @see #setAnimationColor(ColorStateList)
     */
    public void setAnimationColor(int animationColor) {
        if (style.setAnimationColorValue(animationColor)) {
            updateColors();
        }
    }

    /**
     * Set the animation color for the line.
     *
     * @param colors ColorStateList for the animation color
     * @attr ref R.styleable.LyricsLineView_valvotia_textColorAnimation
     * @see #getAnimationColors()
     * @see #setAnimationColor(int)
     */
    public void setAnimationColor(ColorStateList colors) {
        if (style.setAnimationColor(colors)) {
            updateColors();
        }
    }

    /**
     * Specify the auto-size range and step size configuration to use.
     *
     * @param autoSizeMinTextSize      the minimum text size available for auto-size
     * @param autoSizeMaxTextSize      the maximum text size available for auto-size
     * @param autoSizeStepGranularity  the auto-size step granularity to use
     * @param unit                     the unit to be used in building up the available preset sizes
     * @throws IllegalArgumentException if the configuration is invalid.
     * @see #setAutoSizeTextTypeUniformWithPresetSizes(int[], int)
     * @see #setAutoSizeTextTypeWithDefaults(int)
     * @attr ref R.styleable.LyricsLineView_valvotia_autoSizeTextType
     */
    public void setAutoSizeTextTypeUniformWithConfiguration(int autoSizeMinTextSize,
                                                            int autoSizeMaxTextSize, int autoSizeStepGranularity, int unit) throws IllegalArgumentException {
        if (style.setAutoSizeRange(autoSizeMinTextSize, autoSizeMaxTextSize, autoSizeStepGranularity,
                unit, getResources().getDisplayMetrics())) {
            requestLayout();
            invalidate();
        }
    }

    /**
     * Specify the auto-size levels to use. The text will be auto-sized between
     * the provided sizes.
     *
     * @param presetSizes the text sizes available for auto-size, in the unit given by the next parameter.
     * @param unit        The desired dimension unit for converting the values in the previous
     *                    parameter into pixel units.
     * @see #setAutoSizeTextTypeUniformWithConfiguration(int, int, int, int)
     * @see #setAutoSizeTextTypeWithDefaults(int)
     * @attr ref R.styleable.LyricsLineView_valvotia_autoSizeTextType
     */
    public void setAutoSizeTextTypeUniformWithPresetSizes(
            int[] presetSizes, int unit) {
        if (style.setAutoSizePresetSizes(presetSizes, unit, getResources().getDisplayMetrics())) {
            requestLayout();
            invalidate();
        }
    }

    /**
     * Sets the type of auto-size with its default configuration.
     *
     * @param autoSizeTextType the type of auto-size. One of
     *                         {@link #AUTO_SIZE_TEXT_TYPE_NONE} or
     *                         {@link #AUTO_SIZE_TEXT_TYPE_UNIFORM}.
     * @see #setAutoSizeTextTypeUniformWithConfiguration(int, int, int, int)
     * @see #setAutoSizeTextTypeUniformWithPresetSizes(int[], int)
     * @attr ref R.styleable.LyricsLineView_valvotia_autoSizeTextType
     */
    public void setAutoSizeTextTypeWithDefaults(int autoSizeTextType) {
        if (style.setAutoSizeMode(autoSizeTextType, getResources().getDisplayMetrics())) {
            requestLayout();
            invalidate();
        }
    }

    /**
     * Sets the break strategy for breaking paragraphs into lines.
     *
     * @attr ref R.styleable.LyricsLineView_valvotia_breakStrategy
     */
    public void setBreakStrategy(int breakStrategy) {
        if (style.setBreakStrategy(breakStrategy)) {
            requestLayout();
            invalidate();
        }
    }

    /**
     * Sets whether the text should be scaled to follow elegant height metrics.
     *
     * @param elegant set elegant text height.
     * @attr ref R.styleable.LyricsLineView_valvotia_elegantTextHeight
     */
    public void setElegantTextHeight(boolean elegant) {
        if (style.setElegantTextHeight(elegant)) {
            boolean newElegant = style.isElegantTextHeight();
            // The style keeps the requested value, while the paint and layout are touched only
            // when the resolved value differs from the paint's. The same applies to letter spacing
            // and scale.
            if (newElegant == textPaint.isElegantTextHeight()) {
                return;
            }
            textPaint.setElegantTextHeight(newElegant);
            requestLayout();
            invalidate();
        }
    }

    /**
     * Set font feature settings. The format is the same as the CSS
     * font-feature-settings attribute.
     *
     * @param fontFeatureSettings font feature settings represented as CSS compatible
     *                            string
     * @see #getFontFeatureSettings()
     * @attr ref R.styleable.LyricsLineView_valvotia_fontFeatureSettings
     */
    public void setFontFeatureSettings(String fontFeatureSettings) {
        if (!Objects.equals(fontFeatureSettings, textPaint.getFontFeatureSettings())) {
            textPaint.setFontFeatureSettings(fontFeatureSettings);
            requestLayout();
            invalidate();
        }
    }

    /**
     * Sets the font variation settings. The format is the same as the CSS
     * font-variation-settings attribute.
     *
     * @param fontVariationSettings The string representation which follows the CSS
     *                              font-variation-settings syntax.
     * @return true if the settings are unchanged or were successfully applied to the
     * paint, false otherwise.
     * @see #getFontVariationSettings()
     */
    public boolean setFontVariationSettings(String fontVariationSettings) {
        // The reference check covers null against null; unchanged settings return true without
        // touching the paint.
        if (fontVariationSettings == textPaint.getFontVariationSettings() ||
                (fontVariationSettings != null && fontVariationSettings.equals(textPaint.getFontVariationSettings()))) {
            return true;
        }
        boolean result = textPaint.setFontVariationSettings(fontVariationSettings);
        if (result) {
            requestLayout();
            invalidate();
        }
        return result;
    }

    /**
     * Sets the gravity of the text.
     *
     * @param gravity Android gravity attributes. See {@link Gravity}
     * @see Gravity
     * @attr ref R.styleable.LyricsLineView_android_gravity
     */
    public void setGravity(int gravity) {
        if (style.setGravity(gravity)) {
            requestLayout();
            invalidate();
        }
    }

    /**
     * Sets whether to include font padding when measuring the line.
     *
     * @param insetFontPadding whether to include font padding
     * @attr ref R.styleable.LyricsLineView_android_includeFontPadding
     */
    public void setIncludeFontPadding(boolean insetFontPadding) {
        if (style.setIncludeFontPadding(insetFontPadding)) {
            requestLayout();
            invalidate();
        }
    }

    /**
     * Sets the index of a currently displayed lyrics line.
     *
     * @param index The new index of the line view.
     * @see #getIndex()
     */
    public void setIndex(int index) {
        Logger2.verbose("%d -> %d", Logger2.packArgs(this.index, index));
        // Enabled state and the current line with its time range are recomputed first, and the
        // line geometry is rebuilt in the next measure pass. The same order is used by setLyrics
        // and setScript.
        this.index = index;
        updateEnabled();
        updateCurrentLine();
        requestLayout();
        invalidate();
    }


    /**
     * Sets text letter-spacing.
     *
     * @param letterSpacing the desired letter-spacing of text.
     * @attr ref R.styleable.LyricsLineView_valvotia_letterSpacing
     */
    public void setLetterSpacing(float letterSpacing) {
        if (style.setLetterSpacing(letterSpacing)) {
            float newLetterSpacing = style.getLetterSpacing();
            if (newLetterSpacing == textPaint.getLetterSpacing()) {
                return;
            }
            textPaint.setLetterSpacing(newLetterSpacing);
            requestLayout();
            invalidate();
        }
    }

    /**
     * Set line spacing for this line. The Layout's line spacing is expressed as follows:
     * <pre>
     *     height * mult + add
     * </pre>
     *
     * @param add  amount (in pixels) of extra spacing to add to each line
     * @param mult amount the line height should be multiplied by
     *             before being summed with the added spacing
     * @attr ref R.styleable.LyricsLineView_android_lineSpacingMultiplier
     * @see #getLineSpacingExtra()
     * @see #getLineSpacingMultiplier()
     */
    public void setLineSpacing(float add, float mult) {
        if (style.setLineSpacing(add, mult)) {
            requestLayout();
            invalidate();
        }
    }

    void setLyrics(Lyrics lyrics) {
        this.lyrics = lyrics;
        updateEnabled();
        updateCurrentLine();
        requestLayout();
        invalidate();
    }

    public void setModerateTransition(boolean moderateTransition) {
        // Takes effect the next time the current line is recomputed, through setIndex, setLyrics
        // or setScript.
        this.moderateTransition = moderateTransition;
    }

    /**
     * Set an {@link LyricsLineView.OnActiveListener} to listen the active state of the line.
     *
     * @param listener The listener instance.
     * @see LyricsLineView.OnActiveListener
     */
    public void setOnActiveListener(OnActiveListener listener) {
        activeListener = listener;
    }

    /**
     * Set the valvotia instance to make this view its subscriber. Subscription is bounded to the view's
     * lifetime and its visibility; the subscription will be canceled on the callback of
     * {@link #onDetachedFromWindow()}.
     *
     * @param valvotia This view becomes a subscriber of the instance.
     * @see #getValvotia()
     */
    public void setValvotia(Valvotia valvotia) {
        // The old instance drops both observers before the field is replaced, because
        // updateSubscriptions only touches the current instance.
        if (valvotia != this.valvotia) {
            if (this.valvotia != null) {
                this.valvotia.getLyricsObservable().unregisterObserver(lyricsObserver);
                this.valvotia.animationController().getStateObservable().unregisterObserver(playbackObserver);
            }
            this.valvotia = valvotia;
            updateSubscriptions();
        }
    }

    void setRawTextSize(float size) {
        // This sets pixels directly on the paint and skips the work when unchanged. Uniform
        // auto-size replaces this size during layout.
        if (size != textPaint.getTextSize()) {
            textPaint.setTextSize(size);
            requestLayout();
            invalidate();
        }
    }

    public void setScript(Lyrics.Script script) {
        this.script = script;
        updateEnabled();
        updateCurrentLine();
        requestLayout();
        invalidate();
    }

    /**
     * Gives the text a shadow of the specified color and radius.
     *
     * @param radius the radius of the shadow.
     * @param dx     the horizontal distance of the shadow.
     * @param dy     the vertical distance of the shadow.
     * @param color  the color of the shadow.
     * @attr ref R.styleable.LyricsLineView_android_shadowColor
     * @attr ref R.styleable.LyricsLineView_android_shadowDx
     * @attr ref R.styleable.LyricsLineView_android_shadowDy
     * @attr ref R.styleable.LyricsLineView_android_shadowRadius
     */
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        // A shadow changes only drawing, not size, so no relayout is requested.
        if (style.setShadow(radius, dx, dy, color)) {
            textPaint.setShadowLayer(radius, dx, dy, color);
            invalidate();
        }
    }

    void setText(CharSequence text) {
        Lyrics lyrics;
        int index;
        // Plain text is wrapped as one-line lyrics with no spans at index 0; null clears both.
        if (text != null) {
            KaraokeText kText = new KaraokeText(Lyrics.Type.TEXT.value, text.toString(), Collections.<KaraokeText.KaraokeSpan>emptyList());
            Song dummySong = new Song.Builder().setLyrics(kText).build();
            lyrics = Lyrics.fromSong(dummySong);
            index = 0;
        } else {
            lyrics = null;
            index = NO_INDEX;
        }
        // Lyrics are set before the index so the index applies to the new lyrics.
        setLyrics(lyrics);
        setIndex(index);
    }

    public void setTextColor(int color) {
        if (style.setTextColorValue(color)) {
            updateColors();
        }
    }

    public void setTextColor(ColorStateList color) {
        if (style.setTextColor(color)) {
            updateColors();
        }
    }

    /**
     * Set the extent by which text should be stretched horizontally.
     *
     * @param size the extent of horizontal scaling, 1.0 is
     *             no scaling.
     * @attr ref R.styleable.LyricsLineView_android_textScaleX
     */
    public void setTextScaleX(float size) {
        if (style.setTextScaleX(size)) {
            float newScaleX = style.getTextScaleX();
            if (newScaleX == textPaint.getTextScaleX()) {
                return;
            }
            textPaint.setTextScaleX(newScaleX);
            requestLayout();
            invalidate();
        }
    }

    public void setTextSize(float size) {
        // The size is handed to the style as sp, and the resulting pixel size is applied to the
        // paint.
        if (style.setTextSizeSp(size, getResources().getDisplayMetrics())) {
            setRawTextSize(style.getTextSize());
        }
    }

    public void setTextSize(int unit, float size) {
        if (style.setTextSizeWithUnit(unit, size, getResources().getDisplayMetrics())) {
            setRawTextSize(style.getTextSize());
        }
    }

    /**
     * Sets the typeface in which the text should be displayed.
     *
     * @attr ref R.styleable.LyricsLineView_android_typeface
     * @attr ref R.styleable.LyricsLineView_android_textStyle
     */
    public void setTypeface(Typeface tf) {
        if (style.setTypeface(tf)) {
            applyTextStyle(style.getTypeface(), style.isFakeBold(), style.getTextSkewX());
        }
    }

    /**
     * Sets the typeface and style in which the text should be displayed.
     *
     * @attr ref R.styleable.LyricsLineView_android_typeface
     * @attr ref R.styleable.LyricsLineView_android_textStyle
     */
    public void setTypeface(Typeface tf, int style) {
        if (this.style.setTypefaceStyle(tf, style)) {
            applyTextStyle(this.style.getTypeface(), this.style.isFakeBold(), this.style.getTextSkewX());
        }
    }

    /**
     * Picks a preset text size for the current line by a binary search over the preset sizes.
     *
     * @param width  the available width for the line.
     * @param height the available height for the line.
     * @return the chosen text size of the line.
     */
    private float computeAutoSizeTextSize(int width, int height) {
        // The binary search assumes the preset sizes are in ascending order.
        int[] sizes = style.getAutoSizePresetSizes();
        final int sizeCount = sizes.length;
        // With no presets, the current paint size is kept; with a single preset, it is used
        // without measuring.
        if (sizeCount == 0) {
            return getTextSize();
        }
        if (sizeCount == 1) {
            return sizes[0];
        }
        TextPaint workPaint;
        // One scratch paint is reused across measure passes. It is reset and then copied from
        // textPaint, so probes see the same typeface and spacing without changing the size
        // textPaint holds.
        if (scratchPaint == null) {
            workPaint = scratchPaint = new TextPaint();
        } else {
            workPaint = scratchPaint;
            workPaint.reset();
        }
        workPaint.set(textPaint);
        // The search probes from index 1. Index 0 is the result when no probe fits.
        int selectedIndex = 0;
        int i = 1, j = sizeCount - 1;
        while (i <= j) {
            int middle = (i + j) / 2;
            workPaint.setTextSize(sizes[middle]);
            Layout layout = createLayout(currentLine, workPaint, width);
            // A size fits only when the whole line stays on one layout line and is no taller than
            // height. A fit moves the search to larger sizes, and a miss to smaller ones.
            if (layout.getLineCount() == 1 && layout.getHeight() <= height) {
                selectedIndex = i;
                i = middle + 1; // go larger
            } else {
                j = middle - 1; // go smaller
                selectedIndex = j;
            }
        }
        return sizes[selectedIndex];
    }

    private void updateEnabled() {
        Lyrics lyrics = this.lyrics;
        if (lyrics != null) {
            Lyrics.ScriptLines lines = lyrics.getLines(script);
            if (lines != null && !lines.timed) {
                // The view is enabled only for lyrics that have lines for the script, those lines
                // are not timed, and the index is NO_INDEX or below, or at least lines.offset.
                // Every other case disables it.
                if (NO_INDEX >= index || index >= lines.offset) {
                    setEnabled(true);
                    return;
                }
            }
        }
        setEnabled(false);
    }

    private static final class KaraokeLine {

        final KaraokeText line;

        final Paint paint;

        final float fullWidth;

        final float left;

        final float right;

        final int top;

        final int bottom;

        final float baseline;

        final TimeRange range;

        final int wordCount;

        final boolean untimed;

        final Rect dirtyBounds = new Rect();

        float progressWidth;

        boolean changed = true;

        /**
         * The paint is kept by reference and is used by later width measurements, while fullWidth
         * is fixed at construction. Only the horizontal edges of dirtyBounds change after that.
         */
        KaraokeLine(Paint paint, KaraokeText line,
                    float left, int top, float right, int bottom, int baseline) {
            this.paint = paint;
            this.line = line;
            this.range = TimeRange.fromText(line);
            this.wordCount = line.getStartTime();
            // A line whose range does not end after 0 counts as untimed and never fills.
            this.untimed = range.end <= 0;

            this.fullWidth = paint.measureText(line, 0, line.length());

            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.baseline = baseline;

            this.progressWidth = 0;
            this.dirtyBounds.top = top;
            this.dirtyBounds.bottom = bottom;
        }

        void updateProgress(int position, boolean active, int animateAs) {
            float oldWidth = this.progressWidth;

            // 1 leaves the line unfilled, 2 fills it whole, 3 fills it span by span
            if (untimed || !active || wordCount <= 0 || wordCount > 3 ||
                    animateAs <= 0 || animateAs > 3 || wordCount == 1 || animateAs == 1) {
                progressWidth = 0;
            } else if (wordCount == 2 || animateAs == 2) {
                progressWidth = fullWidth;
            } else if (position < range.start) {
                progressWidth = 0;
            } else if (position >= range.end) {
                progressWidth = fullWidth;
            } else {
                List<KaraokeText.KaraokeSpan> spans = line.getSpans();
                final int spanCount = spans.size();
                int segmentIndex = LyricsUtils.findSegmentIndex(spans, position);
                // A result from -spanCount to -1 is read as span (-result - 1), and the fill stops
                // at that span's start, so gaps between spans hold still.
                if (-spanCount <= segmentIndex && segmentIndex <= -1) {
                    KaraokeText.KaraokeSpan span = spans.get(-segmentIndex - 1);
                    progressWidth = paint.measureText(line, 0, span.startIndex);
                } else if (segmentIndex >= 0 && segmentIndex <= spanCount - 1) {
                    KaraokeText.KaraokeSpan span = spans.get(segmentIndex);
                    progressWidth = paint.measureText(line, 0, span.startIndex);
                    float partialSpanWidth = paint.measureText(line, span.startIndex, span.endIndex);
                    // The span is scaled only while its end is still ahead and it has nonzero
                    // length; otherwise the whole span counts. Example: a span from 1000 to 1500
                    // at position 1250 adds half of its measured width.
                    if (span.endTime - position > 0 && span.startTime != span.endTime) {
                        partialSpanWidth *= (position - span.startTime) / (float) (span.endTime - span.startTime);
                    }
                    progressWidth += partialSpanWidth;
                } else {
                    progressWidth = 0;
                }
            }

            // Only the strip between the old and new fill edges is marked dirty. Example: left 10,
            // old width 20.4, new 35.6 gives bounds 30 to 46 after floor and ceil.
            float delta = progressWidth - oldWidth;
            // Any change in width, growing or shrinking, counts as a change.
            changed = Math.abs(delta) > 0;
            if (delta > 0) {
                dirtyBounds.left = (int) Math.floor(left + oldWidth);
                dirtyBounds.right = (int) Math.ceil(left + progressWidth);
            } else if (delta < 0) {
                dirtyBounds.left = (int) Math.floor(left + progressWidth);
                dirtyBounds.right = (int) Math.ceil(left + oldWidth);
            }
        }

    }

}
