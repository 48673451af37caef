/*
 * Shows timed lyrics as a vertical stack of line views inside a ScrollView, placed between
 * caller-supplied header and footer views, and keeps the line reported as active centred in the
 * viewport. A Valvotia instance drives it: its lyrics observable rebuilds the line views through
 * LyricsAdapter and a reusable view pool, and its active-line observable updates activeLine and
 * scrolls to it. Subscriptions follow the view's attach and visibility state, and the observers,
 * the message handler and the attribute editor all hold the view only through weak references.
 * Touches pass through two ViewTapDetector instances, one watching for user scrolling and one
 * turning taps on lines into a return to the active line or a playback seek. Line styling lives in
 * LyricsAdapter's parameters, loaded from XML attributes and changed through AttributesEditor,
 * whose apply copies the edited snapshot back and schedules a rebind of every line view.
 */
package com.valvotia.android.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.Map;

/**
 * A ScrollView takes a single direct child, so all content sits in one vertical LinearLayout
 * holding headerLayout, lineLayout and footerLayout in that order. Line views report their top
 * relative to lineLayout, not to the scrolled content. For that reason both the touch translation
 * and the scroll target below add or subtract headerLayout's height to move between the two
 * coordinate spaces.
 */
public class LyricsScrollView extends ScrollView {
    /**
     * Registered on the Valvotia lyrics observable while the view is attached. The same final
     * instance is used for every register and unregister call, so an unregister always removes
     * exactly what was registered.
     */
    private final Valvotia.Observer<Lyrics> lyricsObserver;
    /**
     * Registered on the active-line observable only while the view is both attached and visible.
     * Each update it delivers sets activeLine and scrolls the view toward that line.
     */
    private final Valvotia.Observer<Integer> activeLineObserver;
    /**
     * Only logs the current scroll offset. onAttachedToWindow adds it to the view tree observer
     * and onDetachedFromWindow removes it, so a detached view leaves no listener behind on the
     * tree it left.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    private final LinearLayout headerLayout;
    private final LinearLayout lineLayout;
    private final LinearLayout footerLayout;
    /**
     * visibleInTree and attachedInTree cache the last lifecycle state. Their setters call
     * updateSubscriptions only when a value actually changes, so repeated identical callbacks do
     * not register or unregister the observers again.
     */
    private boolean visibleInTree;
    private boolean attachedInTree;
    /**
     * Holds line views released when the lyrics change, so the next setLyrics can pass them to
     * LyricsAdapter.getView for reuse instead of building new views. The constructor argument is
     * 80. onDetachedFromWindow drains the pool, so a detached view keeps no pooled children.
     */
    private final Pools.SimplePool<View> viewPool = new Pools.SimplePool<>(80);
    /**
     * Index of the line that playback has reached, with -1 meaning no line yet. ActiveLineObserver
     * maps a null update to -1 and treats -1 as the first update it sees. scrollToActiveLine
     * clamps this value to the existing children, so -1 scrolls to the first line.
     */
    private int activeLine = -1;
    /**
     * Set as soon as the user drags the view. While it is true, scrollToActiveLine returns at
     * once, so automatic following never pulls the content away from where the user moved it. A
     * single tap, a double tap on an animatable line, or new lyrics clear it again.
     */
    private boolean scrolledByUser = false;
    private final Runnable scrollToActiveLineTask = new Runnable() {
        @Override
        public void run() {
            scrollToActiveLine(false);
        }
    };
    /**
     * The only message code ScrollHandler acts on. applyEditor sends it to request a rebind of
     * every line view, and removes any pending copy first so that bursts of edits collapse into
     * one rebind.
     */
    private static final int MESSAGE_REFRESH_CHILDREN = 12345;
    /**
     * Handler subclasses built with no Looper argument bind to the looper of the constructing
     * thread, so the view must be created on a thread with a looper, as views normally are on the
     * main thread. The handler holds the view weakly, so a queued refresh message cannot keep a
     * dropped view alive.
     */
    private final ScrollHandler handler = new ScrollHandler(this);
    /**
     * Holds the current lyrics, the Valvotia instance, the chosen scripts and the style
     * parameters. Almost every public getter and setter reads or writes through this object, and
     * it also builds and binds the line views.
     */
    private final LyricsAdapter lyricsState;

    public LyricsScrollView(Context context) {
        this(context, null);
    }

    public LyricsScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the three-part content tree, reads the line and item style attributes into
     * lyricsState, installs touch routing for scroll and tap detection, and creates the weakly
     * held observers. Nothing is subscribed here. Registration waits for attach, visibility and a
     * Valvotia instance through updateSubscriptions.
     */
    public LyricsScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        final LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // The header goes in first so it is drawn above the lines. Its measured height is the
        // offset the touch listener and scrollToActiveLine use to reach line coordinates, so any
        // header view added later shifts both calculations.
        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(headerLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Holds one child per lyrics line, added in line order by setLyrics. A child's index is
        // therefore the line index that scrollToActiveLine and the tap callbacks rely on.
        lineLayout = new LinearLayout(context);
        lineLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(lineLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        footerLayout = new LinearLayout(context);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(footerLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Full width with wrapped height, so the content can grow taller than the viewport, which
        // is what lets the ScrollView scroll it.
        addView(contentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Maps each Lyrics.Script to a table from a property key to the styleable index holding
        // that property for that script. All three script tables use the same set of keys, each
        // bound to the same-named attribute with a script-specific prefix. The item table reuses a
        // few of those keys. loadAttributes can therefore read one property for any script by
        // looking up a single key.
        Map<Lyrics.Script, SparseIntArray> scriptAppearanceAttributes;
        scriptAppearanceAttributes = new EnumMap<>(Lyrics.Script.class);
        {
            // Table for ORIGINAL lines, bound to the attributes that carry no script infix after
            // valvotia_line_. The no-script overloads of the editor and of the getters also
            // default to ORIGINAL.
            SparseIntArray attributes = new SparseIntArray();
            attributes.put(0x00030000, R.styleable.LyricsScrollView_valvotia_line_layout_width);
            attributes.put(0x00030001, R.styleable.LyricsScrollView_valvotia_line_layout_height);
            attributes.put(0x0003000B, R.styleable.LyricsScrollView_valvotia_line_layout_gravity);
            attributes.put(0x00030002, R.styleable.LyricsScrollView_valvotia_line_layout_margin);
            attributes.put(0x00030003, R.styleable.LyricsScrollView_valvotia_line_layout_margin_left);
            attributes.put(0x00030004, R.styleable.LyricsScrollView_valvotia_line_layout_margin_top);
            attributes.put(0x00030005, R.styleable.LyricsScrollView_valvotia_line_layout_margin_right);
            attributes.put(0x00030006, R.styleable.LyricsScrollView_valvotia_line_layout_margin_bottom);
            attributes.put(0x00030007, R.styleable.LyricsScrollView_valvotia_line_layout_margin_start);
            attributes.put(0x00030008, R.styleable.LyricsScrollView_valvotia_line_layout_margin_end);
            attributes.put(0x00010000, R.styleable.LyricsScrollView_valvotia_line_padding);
            attributes.put(0x00010001, R.styleable.LyricsScrollView_valvotia_line_paddingLeft);
            attributes.put(0x00010002, R.styleable.LyricsScrollView_valvotia_line_paddingTop);
            attributes.put(0x00010003, R.styleable.LyricsScrollView_valvotia_line_paddingRight);
            attributes.put(0x00010004, R.styleable.LyricsScrollView_valvotia_line_paddingBottom);
            attributes.put(0x00010005, R.styleable.LyricsScrollView_valvotia_line_paddingStart);
            attributes.put(0x00010006, R.styleable.LyricsScrollView_valvotia_line_paddingEnd);
            attributes.put(0x00010009, R.styleable.LyricsScrollView_valvotia_line_background);
            attributes.put(0x00020000, R.styleable.LyricsScrollView_valvotia_line_gravity);
            attributes.put(0x00020001, R.styleable.LyricsScrollView_valvotia_line_typeface);
            attributes.put(0x00020002, R.styleable.LyricsScrollView_valvotia_line_textStyle);
            attributes.put(0x00020003, R.styleable.LyricsScrollView_valvotia_line_textSize);
            attributes.put(0x00020004, R.styleable.LyricsScrollView_valvotia_line_textColor);
            attributes.put(0x00020005, R.styleable.LyricsScrollView_valvotia_line_textScaleX);
            attributes.put(0x00020006, R.styleable.LyricsScrollView_valvotia_line_shadowColor);
            attributes.put(0x00020007, R.styleable.LyricsScrollView_valvotia_line_shadowDx);
            attributes.put(0x00020008, R.styleable.LyricsScrollView_valvotia_line_shadowDy);
            attributes.put(0x00020009, R.styleable.LyricsScrollView_valvotia_line_shadowRadius);
            attributes.put(0x0002000A, R.styleable.LyricsScrollView_valvotia_line_includeFontPadding);
            attributes.put(0x0002000B, R.styleable.LyricsScrollView_valvotia_line_lineSpacingExtra);
            attributes.put(0x0002000C, R.styleable.LyricsScrollView_valvotia_line_lineSpacingMultiplier);
            attributes.put(0x0002000D, R.styleable.LyricsScrollView_valvotia_line_fontFamily);
            attributes.put(0x0002000E, R.styleable.LyricsScrollView_valvotia_line_elegantTextHeight);
            attributes.put(0x0002000F, R.styleable.LyricsScrollView_valvotia_line_letterSpacing);
            attributes.put(0x00020010, R.styleable.LyricsScrollView_valvotia_line_fontFeatureSettings);
            attributes.put(0x00020011, R.styleable.LyricsScrollView_valvotia_line_breakStrategy);
            attributes.put(0x00020012, R.styleable.LyricsScrollView_valvotia_line_autoSizeTextType);
            attributes.put(0x00020013, R.styleable.LyricsScrollView_valvotia_line_autoSizeStepGranularity);
            attributes.put(0x00020015, R.styleable.LyricsScrollView_valvotia_line_autoSizeMinTextSize);
            attributes.put(0x00020016, R.styleable.LyricsScrollView_valvotia_line_autoSizeMaxTextSize);
            attributes.put(0x00020014, R.styleable.LyricsScrollView_valvotia_line_autoSizePresetSizes);
            attributes.put(0x00020017, R.styleable.LyricsScrollView_valvotia_line_textColorAnimation);
            scriptAppearanceAttributes.put(Lyrics.Script.ORIGINAL, attributes);
        }
        {
            // Table for TRANSLATION lines. It has the same keys as the ORIGINAL table, bound to
            // the valvotia_line_translation_ attributes, so each script can be styled apart from
            // the others.
            SparseIntArray attributes = new SparseIntArray();
            attributes.put(0x00030000, R.styleable.LyricsScrollView_valvotia_line_translation_layout_width);
            attributes.put(0x00030001, R.styleable.LyricsScrollView_valvotia_line_translation_layout_height);
            attributes.put(0x0003000B, R.styleable.LyricsScrollView_valvotia_line_translation_layout_gravity);
            attributes.put(0x00030002, R.styleable.LyricsScrollView_valvotia_line_translation_layout_margin);
            attributes.put(0x00030003, R.styleable.LyricsScrollView_valvotia_line_translation_layout_margin_left);
            attributes.put(0x00030004, R.styleable.LyricsScrollView_valvotia_line_translation_layout_margin_top);
            attributes.put(0x00030005, R.styleable.LyricsScrollView_valvotia_line_translation_layout_margin_right);
            attributes.put(0x00030006, R.styleable.LyricsScrollView_valvotia_line_translation_layout_margin_bottom);
            attributes.put(0x00030007, R.styleable.LyricsScrollView_valvotia_line_translation_layout_margin_start);
            attributes.put(0x00030008, R.styleable.LyricsScrollView_valvotia_line_translation_layout_margin_end);
            attributes.put(0x00010000, R.styleable.LyricsScrollView_valvotia_line_translation_padding);
            attributes.put(0x00010001, R.styleable.LyricsScrollView_valvotia_line_translation_paddingLeft);
            attributes.put(0x00010002, R.styleable.LyricsScrollView_valvotia_line_translation_paddingTop);
            attributes.put(0x00010003, R.styleable.LyricsScrollView_valvotia_line_translation_paddingRight);
            attributes.put(0x00010004, R.styleable.LyricsScrollView_valvotia_line_translation_paddingBottom);
            attributes.put(0x00010005, R.styleable.LyricsScrollView_valvotia_line_translation_paddingStart);
            attributes.put(0x00010006, R.styleable.LyricsScrollView_valvotia_line_translation_paddingEnd);
            attributes.put(0x00010009, R.styleable.LyricsScrollView_valvotia_line_translation_background);
            attributes.put(0x00020000, R.styleable.LyricsScrollView_valvotia_line_translation_gravity);
            attributes.put(0x00020001, R.styleable.LyricsScrollView_valvotia_line_translation_typeface);
            attributes.put(0x00020002, R.styleable.LyricsScrollView_valvotia_line_translation_textStyle);
            attributes.put(0x00020003, R.styleable.LyricsScrollView_valvotia_line_translation_textSize);
            attributes.put(0x00020004, R.styleable.LyricsScrollView_valvotia_line_translation_textColor);
            attributes.put(0x00020005, R.styleable.LyricsScrollView_valvotia_line_translation_textScaleX);
            attributes.put(0x00020006, R.styleable.LyricsScrollView_valvotia_line_translation_shadowColor);
            attributes.put(0x00020007, R.styleable.LyricsScrollView_valvotia_line_translation_shadowDx);
            attributes.put(0x00020008, R.styleable.LyricsScrollView_valvotia_line_translation_shadowDy);
            attributes.put(0x00020009, R.styleable.LyricsScrollView_valvotia_line_translation_shadowRadius);
            attributes.put(0x0002000A, R.styleable.LyricsScrollView_valvotia_line_translation_includeFontPadding);
            attributes.put(0x0002000B, R.styleable.LyricsScrollView_valvotia_line_translation_lineSpacingExtra);
            attributes.put(0x0002000C, R.styleable.LyricsScrollView_valvotia_line_translation_lineSpacingMultiplier);
            attributes.put(0x0002000D, R.styleable.LyricsScrollView_valvotia_line_translation_fontFamily);
            attributes.put(0x0002000E, R.styleable.LyricsScrollView_valvotia_line_translation_elegantTextHeight);
            attributes.put(0x0002000F, R.styleable.LyricsScrollView_valvotia_line_translation_letterSpacing);
            attributes.put(0x00020010, R.styleable.LyricsScrollView_valvotia_line_translation_fontFeatureSettings);
            attributes.put(0x00020011, R.styleable.LyricsScrollView_valvotia_line_translation_breakStrategy);
            attributes.put(0x00020012, R.styleable.LyricsScrollView_valvotia_line_translation_autoSizeTextType);
            attributes.put(0x00020013, R.styleable.LyricsScrollView_valvotia_line_translation_autoSizeStepGranularity);
            attributes.put(0x00020015, R.styleable.LyricsScrollView_valvotia_line_translation_autoSizeMinTextSize);
            attributes.put(0x00020016, R.styleable.LyricsScrollView_valvotia_line_translation_autoSizeMaxTextSize);
            attributes.put(0x00020014, R.styleable.LyricsScrollView_valvotia_line_translation_autoSizePresetSizes);
            attributes.put(0x00020017, R.styleable.LyricsScrollView_valvotia_line_translation_textColorAnimation);
            scriptAppearanceAttributes.put(Lyrics.Script.TRANSLATION, attributes);
        }
        {
            // Table for ROMANIZATION lines, again with the same keys, bound to the
            // valvotia_line_romanization_ attributes.
            SparseIntArray attributes = new SparseIntArray();
            attributes.put(0x00030000, R.styleable.LyricsScrollView_valvotia_line_romanization_layout_width);
            attributes.put(0x00030001, R.styleable.LyricsScrollView_valvotia_line_romanization_layout_height);
            attributes.put(0x0003000B, R.styleable.LyricsScrollView_valvotia_line_romanization_layout_gravity);
            attributes.put(0x00030002, R.styleable.LyricsScrollView_valvotia_line_romanization_layout_margin);
            attributes.put(0x00030003, R.styleable.LyricsScrollView_valvotia_line_romanization_layout_margin_left);
            attributes.put(0x00030004, R.styleable.LyricsScrollView_valvotia_line_romanization_layout_margin_top);
            attributes.put(0x00030005, R.styleable.LyricsScrollView_valvotia_line_romanization_layout_margin_right);
            attributes.put(0x00030006, R.styleable.LyricsScrollView_valvotia_line_romanization_layout_margin_bottom);
            attributes.put(0x00030007, R.styleable.LyricsScrollView_valvotia_line_romanization_layout_margin_start);
            attributes.put(0x00030008, R.styleable.LyricsScrollView_valvotia_line_romanization_layout_margin_end);
            attributes.put(0x00010000, R.styleable.LyricsScrollView_valvotia_line_romanization_padding);
            attributes.put(0x00010001, R.styleable.LyricsScrollView_valvotia_line_romanization_paddingLeft);
            attributes.put(0x00010002, R.styleable.LyricsScrollView_valvotia_line_romanization_paddingTop);
            attributes.put(0x00010003, R.styleable.LyricsScrollView_valvotia_line_romanization_paddingRight);
            attributes.put(0x00010004, R.styleable.LyricsScrollView_valvotia_line_romanization_paddingBottom);
            attributes.put(0x00010005, R.styleable.LyricsScrollView_valvotia_line_romanization_paddingStart);
            attributes.put(0x00010006, R.styleable.LyricsScrollView_valvotia_line_romanization_paddingEnd);
            attributes.put(0x00010009, R.styleable.LyricsScrollView_valvotia_line_romanization_background);
            attributes.put(0x00020000, R.styleable.LyricsScrollView_valvotia_line_romanization_gravity);
            attributes.put(0x00020001, R.styleable.LyricsScrollView_valvotia_line_romanization_typeface);
            attributes.put(0x00020002, R.styleable.LyricsScrollView_valvotia_line_romanization_textStyle);
            attributes.put(0x00020003, R.styleable.LyricsScrollView_valvotia_line_romanization_textSize);
            attributes.put(0x00020004, R.styleable.LyricsScrollView_valvotia_line_romanization_textColor);
            attributes.put(0x00020005, R.styleable.LyricsScrollView_valvotia_line_romanization_textScaleX);
            attributes.put(0x00020006, R.styleable.LyricsScrollView_valvotia_line_romanization_shadowColor);
            attributes.put(0x00020007, R.styleable.LyricsScrollView_valvotia_line_romanization_shadowDx);
            attributes.put(0x00020008, R.styleable.LyricsScrollView_valvotia_line_romanization_shadowDy);
            attributes.put(0x00020009, R.styleable.LyricsScrollView_valvotia_line_romanization_shadowRadius);
            attributes.put(0x0002000A, R.styleable.LyricsScrollView_valvotia_line_romanization_includeFontPadding);
            attributes.put(0x0002000B, R.styleable.LyricsScrollView_valvotia_line_romanization_lineSpacingExtra);
            attributes.put(0x0002000C, R.styleable.LyricsScrollView_valvotia_line_romanization_lineSpacingMultiplier);
            attributes.put(0x0002000D, R.styleable.LyricsScrollView_valvotia_line_romanization_fontFamily);
            attributes.put(0x0002000E, R.styleable.LyricsScrollView_valvotia_line_romanization_elegantTextHeight);
            attributes.put(0x0002000F, R.styleable.LyricsScrollView_valvotia_line_romanization_letterSpacing);
            attributes.put(0x00020010, R.styleable.LyricsScrollView_valvotia_line_romanization_fontFeatureSettings);
            attributes.put(0x00020011, R.styleable.LyricsScrollView_valvotia_line_romanization_breakStrategy);
            attributes.put(0x00020012, R.styleable.LyricsScrollView_valvotia_line_romanization_autoSizeTextType);
            attributes.put(0x00020013, R.styleable.LyricsScrollView_valvotia_line_romanization_autoSizeStepGranularity);
            attributes.put(0x00020015, R.styleable.LyricsScrollView_valvotia_line_romanization_autoSizeMinTextSize);
            attributes.put(0x00020016, R.styleable.LyricsScrollView_valvotia_line_romanization_autoSizeMaxTextSize);
            attributes.put(0x00020014, R.styleable.LyricsScrollView_valvotia_line_romanization_autoSizePresetSizes);
            attributes.put(0x00020017, R.styleable.LyricsScrollView_valvotia_line_romanization_textColorAnimation);
            scriptAppearanceAttributes.put(Lyrics.Script.ROMANIZATION, attributes);
        }
        // Item-level table covering only padding and background. It reuses keys that mean the same
        // property in the line tables, but it is read for the container around a whole item rather
        // than for one script's text.
        SparseIntArray itemAttributes = new SparseIntArray();
        itemAttributes.put(0x00010000, R.styleable.LyricsScrollView_valvotia_item_padding);
        itemAttributes.put(0x00010001, R.styleable.LyricsScrollView_valvotia_item_paddingLeft);
        itemAttributes.put(0x00010002, R.styleable.LyricsScrollView_valvotia_item_paddingTop);
        itemAttributes.put(0x00010003, R.styleable.LyricsScrollView_valvotia_item_paddingRight);
        itemAttributes.put(0x00010004, R.styleable.LyricsScrollView_valvotia_item_paddingBottom);
        itemAttributes.put(0x00010009, R.styleable.LyricsScrollView_valvotia_item_background);

        // With 0 for both the default style attribute and the default style resource, values come
        // only from the XML attributes, any style they name, and the theme.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LyricsScrollView, 0, 0);
        lyricsState = new LyricsAdapter();
        // loadAttributes must read everything it needs from the TypedArray before returning,
        // because the array is recycled on the next line and must not be used after that.
        lyricsState.getParams().loadAttributes(context, a, scriptAppearanceAttributes, itemAttributes);
        a.recycle();

        // This detector watches every touch on the whole view. The listener further down consults
        // it first, and only when it does not consume an event is that event moved into line
        // coordinates and offered to the line detector.
        final ViewTapDetector scrollHandler = new ViewTapDetector(this);
        scrollHandler.setScrollHandler(new Callback<View, Boolean>() {
            @Override
            public Boolean call(View v) {
                // Any scroll gesture marks the position as user-chosen, which stops
                // scrollToActiveLine from following playback. Returning false leaves the gesture
                // itself to the ScrollView.
                scrolledByUser = true;
                return false;
            }
        });
        // This detector is attached to lineLayout, but it gets its events from the touch listener
        // below only after they have been translated into lineLayout coordinates. Its callbacks
        // receive a Pair whose first element is used as the line index, both for logging and for
        // Lyrics.getTimeRange.
        final ViewTapDetector lineHandler = new ViewTapDetector(lineLayout);
        lineHandler.setSingleTapHandler(new Callback<Pair<Integer, View>, Boolean>() {
            @Override
            public Boolean call(Pair<Integer, View> data) {
                final Pair<Integer, View> handlerData = data;
                Logger2.debug("onSingleTap: %d", Logger2.packArgs(handlerData.first));
                // A single tap does something only after the user has scrolled. It clears the flag
                // and, when a player control exists and the lyrics are animatable, smoothly
                // scrolls back to the active line, then consumes the tap. Without a prior user
                // scroll it returns false and leaves the tap unhandled. With static lyrics the
                // flag is still cleared, but no scroll happens until the next layout or line
                // change.
                if (scrolledByUser) {
                    scrolledByUser = false;
                    Valvotia valvotia = lyricsState.getValvotia();
                    MediaController.MediaPlayerControl control = valvotia != null ?
                            valvotia.getAnimationControl().getMediaPlayerControl() : null;
                    final Lyrics lyrics = lyricsState.getLyrics();
                    if (control != null && lyrics != null && lyrics.getType().isAnimatable) {
                        scrollToActiveLine(true);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        // A double tap on a line of animatable lyrics seeks playback to that line and resumes
        // playback if needed. The player control comes from the Valvotia animation control, so
        // without a Valvotia instance, without a control, or with static lyrics the callback
        // returns false and leaves scrolledByUser untouched.
        lineHandler.setDoubleTapHandler(new Callback<Pair<Integer, View>, Boolean>() {
            @Override
            public Boolean call(Pair<Integer, View> data) {
                final Pair<Integer, View> handlerData = data;
                Logger2.debug("onDoubleTap: %d", Logger2.packArgs(handlerData.first));
                Valvotia valvotia = lyricsState.getValvotia();
                MediaController.MediaPlayerControl control = valvotia != null ?
                        valvotia.getAnimationControl().getMediaPlayerControl() : null;
                final Lyrics lyrics = lyricsState.getLyrics();
                if (control != null && lyrics != null && lyrics.getType().isAnimatable) {
                    final TimeRange range = lyrics.getTimeRange(handlerData.first);

                    // A line without a time range is not sought, but the gesture is still consumed
                    // and the user-scroll flag is still cleared below.
                    if (range != null) {
                        // The target is 20 past the start of the line's range, in the player's
                        // position units, which are milliseconds for MediaPlayerControl. For
                        // example, a range starting at 61000 gives a seek to 61020.
                        int newPosition = range.start + 20;
                        int currentPosition = control.getCurrentPosition();
                        // A target ahead of the current position needs canSeekForward, and one
                        // behind or equal to it needs canSeekBackward. For example, at position
                        // 70000 a target of 61020 needs backward seeking. If the needed direction
                        // is refused, neither seek nor start happens.
                        if ((currentPosition < newPosition && control.canSeekForward()) ||
                                (currentPosition >= newPosition && control.canSeekBackward())) {
                            control.seekTo(newPosition);
                            // Starting a paused player means a double tap both jumps to the line
                            // and resumes playback.
                            if (!control.isPlaying()) {
                                control.start();
                            }
                        }
                    }
                    // Cleared so the next active-line update, normally the line just sought to,
                    // can auto-scroll again.
                    scrolledByUser = false;
                    return true;
                } else {
                    return false;
                }
            }
        });
        // One Matrix instance is reused for every touch event, so no object is allocated per
        // event.
        final Matrix matrix = new Matrix();
        // An OnTouchListener runs before the ScrollView's own onTouchEvent, and returning true
        // stops that handling. Returning false from both branches therefore lets the ScrollView
        // keep scrolling normally while the detectors only observe.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scrollHandler.dispatchTouchEvent(event)) {
                    return true;
                } else {
                    // Move the event into the line container's coordinates and back afterwards.
                    long scrollX = getScrollX();
                    // The translation turns view coordinates into lineLayout coordinates: add the
                    // scroll offset, then subtract the header. For example, with scrollY 500 and a
                    // header 120 tall, a touch at y 30 becomes y 410 inside lineLayout.
                    long scrollY = getScrollY() - headerLayout.getHeight();
                    matrix.setTranslate(scrollX, scrollY);
                    event.transform(matrix);
                    boolean result = lineHandler.dispatchTouchEvent(event);
                    // The inverse translation restores the event before returning, because when
                    // the result is false the same MotionEvent goes on to the ScrollView, which
                    // expects its own coordinates.
                    matrix.setTranslate(-scrollX, -scrollY);
                    event.transform(matrix);
                    return result;
                }
            }
        });

        // Both observers hold the view weakly, so a registration left on a Valvotia observable
        // cannot by itself keep this view reachable.
        lyricsObserver = new LyricsObserver(this);
        activeLineObserver = new ActiveLineObserver(this);

        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Logger2.debug("onScrollChanged: " + getScrollY());
            }
        };
    }

    /**
     * A detached copy of the view's style parameters. It is taken when the editor is created,
     * every setter changes only that copy and returns the editor for chaining, and apply hands the
     * copy back to the view. Unit-based sizes are converted with the display metrics read at
     * creation time. Several changes made on one editor and applied once cost one copy and one
     * scheduled rebind.
     */
    public static final class AttributesEditor {
        /**
         * Weak so that an editor kept by a caller does not keep the view alive. Once the view is
         * collected, apply does nothing and the setters that need the view or its context silently
         * skip their change while the chain continues.
         */
        private final WeakReference<LyricsScrollView> viewRef;
        private final ScriptViewStyles attributes;
        private final DisplayMetrics metrics;

        private AttributesEditor(LyricsScrollView view) {
            this.viewRef = new WeakReference<>(view);
            this.attributes = view.lyricsState.copyParams();
            this.metrics = view.getResources().getDisplayMetrics();
        }

        /**
         * Copies the edited snapshot into the view and schedules a rebind of all line views on the
         * view's handler. It may be called more than once, and each call copies the current
         * snapshot again.
         */
        public void apply() {
            LyricsScrollView view = viewRef.get();
            if (view != null) {
                view.applyEditor(this);
            }
        }

        /**
         * Item setters style the container of a whole lyrics item rather than one script's line,
         * so they take no Lyrics.Script argument.
         */
        public AttributesEditor setItemBackground(Drawable background) {
            attributes.setItemBackground(background);
            return this;
        }

        public AttributesEditor setItemBackgroundColor(int color) {
            attributes.setItemBackgroundColor(color);
            return this;
        }

        /**
         * Resolving a resource id needs a Context, which comes from the view. If the view has been
         * collected or has no context, the background stays as it was in the snapshot.
         */
        public AttributesEditor setItemBackgroundResource(int resid) {
            LyricsScrollView view = this.viewRef.get();
            if (view != null) {
                Context context = view.getContext();
                if (context != null) {
                    attributes.setItemBackgroundResource(resid, context);
                }
            }
            return this;
        }

        public AttributesEditor setItemPadding(int left, int top, int right, int bottom) {
            attributes.setItemPadding(left, top, right, bottom);
            return this;
        }

        /**
         * Start and end values are passed to the snapshot together with the view. The change is
         * skipped entirely when the view is gone, whereas the absolute-padding setter above works
         * without the view.
         */
        public AttributesEditor setItemPaddingRelative(int start, int top, int end, int bottom) {
            LyricsScrollView view = this.viewRef.get();
            if (view != null) {
                attributes.setItemPaddingRelative(start, top, end, bottom, view);
            }
            return this;
        }

        /**
         * The overloads without a script argument change only ORIGINAL. The All variants loop over
         * every Lyrics.Script value, so an enum value added later is covered by them with no
         * change here.
         */
        public AttributesEditor setLineAnimationColor(int color) {
            attributes.setLineAnimationColor(Lyrics.Script.ORIGINAL, color);
            return this;
        }

        public AttributesEditor setLineAnimationColor(ColorStateList colors) {
            attributes.setLineAnimationColor(Lyrics.Script.ORIGINAL, colors);
            return this;
        }

        public AttributesEditor setLineAnimationColor(Lyrics.Script script, int color) {
            attributes.setLineAnimationColor(script, color);
            return this;
        }

        public AttributesEditor setLineAnimationColor(Lyrics.Script script, ColorStateList colors) {
            attributes.setLineAnimationColor(script, colors);
            return this;
        }

        /**
         * Uses the same colour for every script. Each script receives its own call, so a single
         * script can still be changed afterwards without touching the others.
         */
        public AttributesEditor setLineAnimationColorAll(int color) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineAnimationColor(script, color);
            }
            return this;
        }

        public AttributesEditor setLineAnimationColorAll(ColorStateList colors) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineAnimationColor(script, colors);
            }
            return this;
        }

        /**
         * Minimum, maximum and step are given in the stated unit and handed over together with the
         * display metrics the editor read at creation, which the snapshot receives for converting
         * them.
         */
        public AttributesEditor setLineAutoSizeTextTypeUniformWithConfiguration(int autoSizeMinTextSize, int autoSizeMaxTextSize, int autoSizeStepGranularity, int unit) {
            attributes.setLineAutoSizeRange(Lyrics.Script.ORIGINAL, autoSizeMinTextSize, autoSizeMaxTextSize, autoSizeStepGranularity, unit, metrics);
            return this;
        }

        public AttributesEditor setLineAutoSizeTextTypeUniformWithConfiguration(Lyrics.Script script, int autoSizeMinTextSize, int autoSizeMaxTextSize, int autoSizeStepGranularity, int unit) {
            attributes.setLineAutoSizeRange(script, autoSizeMinTextSize, autoSizeMaxTextSize, autoSizeStepGranularity, unit, metrics);
            return this;
        }

        public AttributesEditor setLineAutoSizeTextTypeUniformWithConfigurationAll(int autoSizeMinTextSize, int autoSizeMaxTextSize, int autoSizeStepGranularity, int unit) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineAutoSizeRange(script, autoSizeMinTextSize, autoSizeMaxTextSize, autoSizeStepGranularity, unit, metrics);
            }
            return this;
        }

        /**
         * The preset size array is handed over as given, together with the unit and metrics.
         * Whether the snapshot keeps the caller's array or copies it depends on ScriptViewStyles.
         */
        public AttributesEditor setLineAutoSizeTextTypeUniformWithPresetSizes(Lyrics.Script script, int[] presetSizes, int unit) {
            attributes.setLineAutoSizePresetSizes(script, presetSizes, unit, metrics);
            return this;
        }

        public AttributesEditor setLineAutoSizeTextTypeUniformWithPresetSizes(int[] presetSizes, int unit) {
            attributes.setLineAutoSizePresetSizes(Lyrics.Script.ORIGINAL, presetSizes, unit, metrics);
            return this;
        }

        public AttributesEditor setLineAutoSizeTextTypeUniformWithPresetSizesAll(int[] presetSizes, int unit) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineAutoSizePresetSizes(script, presetSizes, unit, metrics);
            }
            return this;
        }

        /**
         * Only the auto-size mode is set here. The size range is left to whatever ScriptViewStyles
         * applies for that mode, given the metrics.
         */
        public AttributesEditor setLineAutoSizeTextTypeWithDefaults(int type) {
            attributes.setLineAutoSizeMode(Lyrics.Script.ORIGINAL, type, metrics);
            return this;
        }

        public AttributesEditor setLineAutoSizeTextTypeWithDefaults(Lyrics.Script script, int type) {
            attributes.setLineAutoSizeMode(script, type, metrics);
            return this;
        }

        public AttributesEditor setLineAutoSizeTextTypeWithDefaultsAll(int type) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineAutoSizeMode(script, type, metrics);
            }
            return this;
        }

        /**
         * The no-script form styles ORIGINAL only. The All variant passes the very same Drawable
         * instance for every script.
         */
        public AttributesEditor setLineBackground(Drawable background) {
            attributes.setLineBackground(Lyrics.Script.ORIGINAL, background);
            return this;
        }

        public AttributesEditor setLineBackground(Lyrics.Script script, Drawable background) {
            attributes.setLineBackground(script, background);
            return this;
        }

        public AttributesEditor setLineBackgroundAll(Drawable background) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineBackground(script, background);
            }
            return this;
        }

        /**
         * A colour background is set per script through the snapshot, so it can differ between
         * ORIGINAL, TRANSLATION and ROMANIZATION.
         */
        public AttributesEditor setLineBackgroundColor(int color) {
            attributes.setLineBackgroundColor(Lyrics.Script.ORIGINAL, color);
            return this;
        }

        public AttributesEditor setLineBackgroundColor(Lyrics.Script script, int color) {
            attributes.setLineBackgroundColor(script, color);
            return this;
        }

        public AttributesEditor setLineBackgroundColorAll(int color) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineBackgroundColor(script, color);
            }
            return this;
        }

        /**
         * Like the item resource setter, this needs the view's Context. It is skipped silently
         * when the view or its context is gone.
         */
        public AttributesEditor setLineBackgroundResource(int resid) {
            LyricsScrollView view = this.viewRef.get();
            if (view != null) {
                Context context = view.getContext();
                if (context != null) {
                    attributes.setLineBackgroundResource(Lyrics.Script.ORIGINAL, resid, context);
                }
            }
            return this;
        }

        public AttributesEditor setLineBackgroundResource(Lyrics.Script script, int resid) {
            LyricsScrollView view = this.viewRef.get();
            if (view != null) {
                Context context = view.getContext();
                if (context != null) {
                    attributes.setLineBackgroundResource(script, resid, context);
                }
            }
            return this;
        }

        /**
         * The context is looked up once, before the loop. If it is missing, no script is changed
         * at all rather than only some of them.
         */
        public AttributesEditor setLineBackgroundResourceAll(int resid) {
            LyricsScrollView view = this.viewRef.get();
            if (view != null) {
                Context context = view.getContext();
                if (context != null) {
                    for (Lyrics.Script script : Lyrics.Script.values()) {
                        attributes.setLineBackgroundResource(script, resid, context);
                    }
                }
            }
            return this;
        }

        /**
         * The int is handed through unchanged as the break strategy for the script. The no-script
         * form targets ORIGINAL.
         */
        public AttributesEditor setLineBreakStrategy(int breakStrategy) {
            attributes.setLineBreakStrategy(Lyrics.Script.ORIGINAL, breakStrategy);
            return this;
        }

        public AttributesEditor setLineBreakStrategy(Lyrics.Script script, int breakStrategy) {
            attributes.setLineBreakStrategy(script, breakStrategy);
            return this;
        }

        public AttributesEditor setLineBreakStrategyAll(int breakStrategy) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineBreakStrategy(script, breakStrategy);
            }
            return this;
        }

        /**
         * In this family the script argument comes first in the two-argument overload, while the
         * one-argument form targets ORIGINAL.
         */
        public AttributesEditor setLineElegantTextHeight(Lyrics.Script script, boolean elegant) {
            attributes.setLineElegantTextHeight(script, elegant);
            return this;
        }

        public AttributesEditor setLineElegantTextHeight(boolean elegant) {
            attributes.setLineElegantTextHeight(Lyrics.Script.ORIGINAL, elegant);
            return this;
        }

        public AttributesEditor setLineElegantTextHeightAll(boolean elegant) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineElegantTextHeight(script, elegant);
            }
            return this;
        }

        /**
         * Gravity places the text inside a line view, whereas the layout-gravity setters below
         * place the line view inside its parent.
         */
        public AttributesEditor setLineGravity(int gravity) {
            attributes.setLineGravity(Lyrics.Script.ORIGINAL, gravity);
            return this;
        }

        public AttributesEditor setLineGravity(Lyrics.Script script, int gravity) {
            attributes.setLineGravity(script, gravity);
            return this;
        }

        public AttributesEditor setLineGravityAll(int gravity) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineGravity(script, gravity);
            }
            return this;
        }

        /**
         * The boolean is stored per script. The All variant writes the same value for every
         * script.
         */
        public AttributesEditor setLineIncludeFontPadding(Lyrics.Script script, boolean includeFontPadding) {
            attributes.setLineIncludeFontPadding(script, includeFontPadding);
            return this;
        }

        public AttributesEditor setLineIncludeFontPadding(boolean includeFontPadding) {
            attributes.setLineIncludeFontPadding(Lyrics.Script.ORIGINAL, includeFontPadding);
            return this;
        }

        public AttributesEditor setLineIncludeFontPaddingAll(boolean includeFontPadding) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineIncludeFontPadding(script, includeFontPadding);
            }
            return this;
        }

        /**
         * Layout gravity is one of the layout parameters kept per script, next to width, height
         * and margins.
         */
        public AttributesEditor setLineLayoutGravity(int layoutGravity) {
            attributes.setLineLayoutGravity(Lyrics.Script.ORIGINAL, layoutGravity);
            return this;
        }

        public AttributesEditor setLineLayoutGravity(Lyrics.Script script, int layoutGravity) {
            attributes.setLineLayoutGravity(script, layoutGravity);
            return this;
        }

        public AttributesEditor setLineLayoutGravityAll(int layoutGravity) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineLayoutGravity(script, layoutGravity);
            }
            return this;
        }

        /**
         * Takes a size in the form layout parameters use. The no-script form changes only ORIGINAL
         * lines.
         */
        public AttributesEditor setLineLayoutHeight(int layoutHeight) {
            attributes.setLineLayoutHeight(Lyrics.Script.ORIGINAL, layoutHeight);
            return this;
        }

        public AttributesEditor setLineLayoutHeight(Lyrics.Script script, int layoutHeight) {
            attributes.setLineLayoutHeight(script, layoutHeight);
            return this;
        }

        public AttributesEditor setLineLayoutHeightAll(int layoutHeight) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineLayoutHeight(script, layoutHeight);
            }
            return this;
        }

        /**
         * Left, top, right and bottom are absolute sides. The relative setters further down take
         * start and end instead.
         */
        public AttributesEditor setLineLayoutMargins(int left, int top, int right, int bottom) {
            attributes.setLineLayoutMargins(Lyrics.Script.ORIGINAL, left, top, right, bottom);
            return this;
        }

        public AttributesEditor setLineLayoutMargins(Lyrics.Script script, int left, int top, int right, int bottom) {
            attributes.setLineLayoutMargins(script, left, top, right, bottom);
            return this;
        }

        public AttributesEditor setLineLayoutMarginsAll(int left, int top, int right, int bottom) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineLayoutMargins(script, left, top, right, bottom);
            }
            return this;
        }

        /**
         * Start and end margins are passed with the view, and the whole change is skipped when the
         * view has been collected.
         */
        public AttributesEditor setLineLayoutMarginsRelative(int start, int top, int end, int bottom) {
            LyricsScrollView view = this.viewRef.get();
            if (view != null) {
                attributes.setLineLayoutMarginsRelative(Lyrics.Script.ORIGINAL, start, top, end, bottom, view);
            }
            return this;
        }

        public AttributesEditor setLineLayoutMarginsRelative(Lyrics.Script script, int start, int top, int end, int bottom) {
            LyricsScrollView view = this.viewRef.get();
            if (view != null) {
                attributes.setLineLayoutMarginsRelative(script, start, top, end, bottom, view);
            }
            return this;
        }

        /**
         * The view is checked once. If it is gone, no script gets new margins.
         */
        public AttributesEditor setLineLayoutMarginsRelativeAll(int start, int top, int end, int bottom) {
            LyricsScrollView view = this.viewRef.get();
            if (view != null) {
                for (Lyrics.Script script : Lyrics.Script.values()) {
                    attributes.setLineLayoutMarginsRelative(script, start, top, end, bottom, view);
                }
            }
            return this;
        }

        /**
         * Width is stored per script alongside height, so translation and romanization lines can
         * be sized differently from the original line.
         */
        public AttributesEditor setLineLayoutWidth(int layoutWidth) {
            attributes.setLineLayoutWidth(Lyrics.Script.ORIGINAL, layoutWidth);
            return this;
        }

        public AttributesEditor setLineLayoutWidth(Lyrics.Script script, int layoutWidth) {
            attributes.setLineLayoutWidth(script, layoutWidth);
            return this;
        }

        public AttributesEditor setLineLayoutWidthAll(int layoutWidth) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineLayoutWidth(script, layoutWidth);
            }
            return this;
        }

        /**
         * The float is stored per script without conversion. The All form repeats the same value
         * for every script.
         */
        public AttributesEditor setLineLetterSpacing(float letterSpacing) {
            attributes.setLineLetterSpacing(Lyrics.Script.ORIGINAL, letterSpacing);
            return this;
        }

        public AttributesEditor setLineLetterSpacing(Lyrics.Script script, float letterSpacing) {
            attributes.setLineLetterSpacing(script, letterSpacing);
            return this;
        }

        public AttributesEditor setLineLetterSpacingAll(float letterSpacing) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineLetterSpacing(script, letterSpacing);
            }
            return this;
        }

        /**
         * Absolute padding needs no view, so this change is made even after the view is collected,
         * although apply would then do nothing.
         */
        public AttributesEditor setLinePadding(int left, int top, int right, int bottom) {
            attributes.setLinePadding(Lyrics.Script.ORIGINAL, left, top, right, bottom);
            return this;
        }

        public AttributesEditor setLinePadding(Lyrics.Script script, int left, int top, int right, int bottom) {
            attributes.setLinePadding(script, left, top, right, bottom);
            return this;
        }

        public AttributesEditor setLinePaddingAll(int left, int top, int right, int bottom) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLinePadding(script, left, top, right, bottom);
            }
            return this;
        }

        /**
         * Relative padding needs the view. The change is dropped when the view is gone.
         */
        public AttributesEditor setLinePaddingRelative(int start, int top, int end, int bottom) {
            LyricsScrollView view = this.viewRef.get();
            if (view != null) {
                attributes.setLinePaddingRelative(Lyrics.Script.ORIGINAL, start, top, end, bottom, view);
            }
            return this;
        }

        public AttributesEditor setLinePaddingRelative(Lyrics.Script script, int start, int top, int end, int bottom) {
            LyricsScrollView view = this.viewRef.get();
            if (view != null) {
                attributes.setLinePaddingRelative(script, start, top, end, bottom, view);
            }
            return this;
        }

        /**
         * Unlike the other relative All setters, the view is looked up on every pass of the loop,
         * but either every script is changed or none is.
         */
        public AttributesEditor setLinePaddingRelativeAll(int start, int top, int end, int bottom) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                LyricsScrollView view = this.viewRef.get();
                if (view != null) {
                    attributes.setLinePaddingRelative(script, start, top, end, bottom, view);
                }
            }
            return this;
        }

        /**
         * The arguments follow TextView.setShadowLayer order: radius, x offset, y offset, then
         * colour.
         */
        public AttributesEditor setLineShadowLayer(float radius, float dx, float dy, int color) {
            attributes.setLineShadow(Lyrics.Script.ORIGINAL, radius, dx, dy, color);
            return this;
        }

        public AttributesEditor setLineShadowLayer(Lyrics.Script script, float radius, float dx, float dy, int color) {
            attributes.setLineShadow(script, radius, dx, dy, color);
            return this;
        }

        public AttributesEditor setLineShadowLayerAll(float radius, float dx, float dy, int color) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineShadow(script, radius, dx, dy, color);
            }
            return this;
        }

        /**
         * Extra spacing and multiplier follow TextView.setLineSpacing order and are set together
         * for the script.
         */
        public AttributesEditor setLineSpacing(float extra, float multiplier) {
            attributes.setLineSpacing(Lyrics.Script.ORIGINAL, extra, multiplier);
            return this;
        }

        public AttributesEditor setLineSpacing(Lyrics.Script script, float extra, float multiplier) {
            attributes.setLineSpacing(script, extra, multiplier);
            return this;
        }

        public AttributesEditor setLineSpacingAll(float extra, float multiplier) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineSpacing(script, extra, multiplier);
            }
            return this;
        }

        /**
         * A single colour and a ColorStateList are separate overloads. Both target ORIGINAL when
         * no script is given.
         */
        public AttributesEditor setLineTextColor(int color) {
            attributes.setLineTextColor(Lyrics.Script.ORIGINAL, color);
            return this;
        }

        public AttributesEditor setLineTextColor(ColorStateList colors) {
            attributes.setLineTextColor(Lyrics.Script.ORIGINAL, colors);
            return this;
        }

        public AttributesEditor setLineTextColor(Lyrics.Script script, int color) {
            attributes.setLineTextColor(script, color);
            return this;
        }

        public AttributesEditor setLineTextColor(Lyrics.Script script, ColorStateList colors) {
            attributes.setLineTextColor(script, colors);
            return this;
        }

        public AttributesEditor setLineTextColorAll(int color) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineTextColor(script, color);
            }
            return this;
        }

        public AttributesEditor setLineTextColorAll(ColorStateList colors) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineTextColor(script, colors);
            }
            return this;
        }

        /**
         * The scale factor is stored per script with no range check here.
         */
        public AttributesEditor setLineTextScaleX(float size) {
            attributes.setLineTextScaleX(Lyrics.Script.ORIGINAL, size);
            return this;
        }

        public AttributesEditor setLineTextScaleX(Lyrics.Script script, float size) {
            attributes.setLineTextScaleX(script, size);
            return this;
        }

        public AttributesEditor setLineTextScaleXAll(float size) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineTextScaleX(script, size);
            }
            return this;
        }

        /**
         * The form without a unit and the form with a unit both hand the display metrics to the
         * snapshot, which does any conversion.
         */
        public AttributesEditor setLineTextSize(float size) {
            attributes.setLineTextSize(Lyrics.Script.ORIGINAL, size, metrics);
            return this;
        }

        public AttributesEditor setLineTextSize(int unit, float size) {
            attributes.setLineTextSize(Lyrics.Script.ORIGINAL, unit, size, metrics);
            return this;
        }

        public AttributesEditor setLineTextSize(Lyrics.Script script, float size) {
            attributes.setLineTextSize(script, size, metrics);
            return this;
        }

        public AttributesEditor setLineTextSize(Lyrics.Script script, int unit, float size) {
            attributes.setLineTextSize(script, unit, size, metrics);
            return this;
        }

        public AttributesEditor setLineTextSizeAll(float size) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineTextSize(script, size, metrics);
            }
            return this;
        }

        public AttributesEditor setLineTextSizeAll(int unit, float size) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineTextSize(script, unit, size, metrics);
            }
            return this;
        }

        /**
         * The overload with a style argument passes the typeface and the style together, and the
         * one without passes the typeface alone.
         */
        public AttributesEditor setLineTypeface(Typeface typeface) {
            attributes.setLineTypeface(Lyrics.Script.ORIGINAL, typeface);
            return this;
        }

        public AttributesEditor setLineTypeface(Typeface typeface, int style) {
            attributes.setLineTypeface(Lyrics.Script.ORIGINAL, typeface, style);
            return this;
        }

        public AttributesEditor setLineTypeface(Lyrics.Script script, Typeface typeface) {
            attributes.setLineTypeface(script, typeface);
            return this;
        }

        public AttributesEditor setLineTypeface(Lyrics.Script script, Typeface typeface, int style) {
            attributes.setLineTypeface(script, typeface, style);
            return this;
        }

        public AttributesEditor setLineTypefaceAll(Typeface typeface) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineTypeface(script, typeface);
            }
            return this;
        }

        public AttributesEditor setLineTypefaceAll(Typeface typeface, int style) {
            for (Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineTypeface(script, typeface, style);
            }
            return this;
        }
    }

    /**
     * Static and weakly bound, so queued refresh messages cannot keep the view alive. A message
     * arriving after the view is collected is dropped.
     */
    private static final class ScrollHandler extends Handler {
        final WeakReference<LyricsScrollView> viewRef;

        ScrollHandler(LyricsScrollView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // MESSAGE_REFRESH_CHILDREN is the only case. Messages with any other code are ignored.
            switch (msg.what) {
                case MESSAGE_REFRESH_CHILDREN:
                    LyricsScrollView view = viewRef.get();
                    if (view != null) {
                        view.refreshChildren();
                    }
                    break;
            }
        }
    }
    
    /**
     * The observer holds the view weakly. Its registration on the Valvotia observable then
     * cannot keep the view alive if the view is dropped without unsubscribing.
     */
    private static class LyricsObserver implements Valvotia.Observer<Lyrics> {
        final WeakReference<LyricsScrollView> viewRef;

        LyricsObserver(LyricsScrollView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onChanged(Lyrics lyrics) {
            LyricsScrollView view = this.viewRef.get();
            if (view != null) {
                view.setLyrics(lyrics);
            }
        }
    }

    /**
     * Moves the view to each new active line. The first update and repeats of the current line
     * jump without animation after a post, and any real change scrolls smoothly at once.
     */
    private static class ActiveLineObserver implements Valvotia.Observer<Integer> {
        final WeakReference<LyricsScrollView> viewRef;

        ActiveLineObserver(LyricsScrollView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onChanged(final Integer intLine) {
            LyricsScrollView view = this.viewRef.get();
            if (view != null) {
                // A null line from the observable is treated as no active line, -1.
                final int line = intLine != null ? intLine : -1;

                Logger2.debug("active line changed from %d to %d",
                        Logger2.packArgs(view.activeLine, line));

                if (view.activeLine == line || view.activeLine == -1) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.activeLine = line;
                            view.scrollToActiveLine(false);
                        }
                    });
                } else {
                    view.activeLine = line;
                    view.scrollToActiveLine(true);
                }
            }
        }
    }

    /**
     * Copies the editor's snapshot into the live parameters and asks for a rebind. The rebind runs
     * later on the handler, so the change shows on the next pass of the message loop rather than
     * inside this call.
     */
    private void applyEditor(AttributesEditor editor) {
        lyricsState.getParams().copyFrom(editor.attributes);
        // Removing the pending message first means that several applies before the handler runs
        // produce a single refreshChildren call.
        handler.removeMessages(MESSAGE_REFRESH_CHILDREN);
        Message msg = handler.obtainMessage(MESSAGE_REFRESH_CHILDREN);
        handler.sendMessage(msg);
    }

    /**
     * The window-attach half of the subscription state. It is called with true on attach and on
     * the end of a temporary detach while a window token exists, and with false on detach and on
     * the start of a temporary detach.
     */
    private void setAttachedInTree(boolean attached) {
        if (attachedInTree != attached) {
            attachedInTree = attached;
            updateSubscriptions();
        }
    }

    /**
     * Rebinds every existing line view to the current style parameters through
     * lyricsState.bindContainer. It neither adds nor removes views, so the line count and the
     * child order that tap and scroll math rely on stay the same.
     */
    private void refreshChildren() {
        int count = lineLayout.getChildCount();

        for (int i = 0; i < count; ++i) {
            View view = lineLayout.getChildAt(i);
            if (view != null) {
                lyricsState.bindContainer(view);
            }
        }
    }

    /**
     * The visibility half of the subscription state. It receives isShown() whenever the visibility
     * of this view or an ancestor changes.
     */
    private void setVisibleInTree(boolean visible) {
        if (visibleInTree != visible) {
            visibleInTree = visible;
            updateSubscriptions();
        }
    }

    /**
     * The lyrics observer is registered while the view is attached to a window. The active-line
     * observer also needs the view to be visible, so hidden views receive no line updates. Without
     * a Valvotia instance nothing is registered. setValvotia calls this again once an
     * instance is set.
     */
    private void updateSubscriptions() {
        Logger2.info("update subscriptions: isAttachedInTree=%s, isVisibleInTree=%s",
                Logger2.packArgs(attachedInTree, visibleInTree));

        Valvotia valvotia = lyricsState.getValvotia();
        if (valvotia == null) {
            return;
        }

        if (attachedInTree) {
            valvotia.getLyricsObservable().registerObserver(lyricsObserver);
        } else {
            valvotia.getLyricsObservable().unregisterObserver(lyricsObserver);
        }

        if (attachedInTree && visibleInTree) {
            valvotia.animationController().getActiveLineObservable()
                    .registerObserver(activeLineObserver);
        } else {
            valvotia.animationController().getActiveLineObservable()
                    .unregisterObserver(activeLineObserver);
        }
    }

    /**
     * The super call comes first, and then the observers are registered. The scroll listener is
     * added to the tree observer of the window this view has just joined.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAttachedInTree(true);
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setAttachedInTree(false);
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);

        // Clear view pool.
        while (viewPool.acquire() != null);
    }

    /**
     * onStartTemporaryDetach unsubscribed the view. Checking the window token here resubscribes it
     * only if the view really ended up back in a window.
     */
    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        setAttachedInTree(getWindowToken() != null);
    }

    /**
     * After each layout pass, including the first one after lines are added and any size change,
     * the active line is re-centred without animation. It does nothing while the user has
     * scrolled.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollToActiveLine(false);
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        setAttachedInTree(false);
    }

    /**
     * isShown is true only when this view and all its ancestors are visible and the view is in a
     * window, so hiding a parent also stops active-line updates.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        setVisibleInTree(isShown());
    }

    /**
     * Footers sit below the lines, and their height is not part of any offset, so adding or
     * removing them does not move the scroll target.
     */
    public void addFooterView(View view) {
        footerLayout.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Header height is added to line positions in scrollToActiveLine and subtracted in touch
     * translation, so changing headers moves where lines are centred.
     */
    public void addHeaderView(View view) {
        headerLayout.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Each call snapshots the current parameters, so an editor created before another edit is
     * applied can bring back older values when it is applied in turn.
     */
    public AttributesEditor editAttributes() {
        return new AttributesEditor(this);
    }

    /**
     * May be -1 when there is no active line yet. It can also lie outside the range of existing
     * line views, because scrollToActiveLine clamps only a local copy.
     */
    public int getActiveLine() {
        return activeLine;
    }

    public int getFooterViewsCount() {
        return footerLayout.getChildCount();
    }

    public int getHeaderViewsCount() {
        return headerLayout.getChildCount();
    }

    /**
     * Item getters read the live parameters, so they show editor changes once apply has copied
     * them in, without waiting for the rebind.
     */
    public Drawable getItemBackground() {
        return lyricsState.getParams().getBackground();
    }

    public int getItemPaddingBottom() {
        return lyricsState.getParams().getItemPaddingBottom();
    }

    /**
     * Start, end, left and right padding are resolved with this view passed in, while top and
     * bottom need no view.
     */
    public int getItemPaddingEnd() {
        return lyricsState.getParams().getItemPaddingEnd(this);
    }

    public int getItemPaddingLeft() {
        return lyricsState.getParams().getItemPaddingLeft(this);
    }

    public int getItemPaddingRight() {
        return lyricsState.getParams().getItemPaddingRight(this);
    }

    public int getItemPaddingStart() {
        return lyricsState.getParams().getItemPaddingStart(this);
    }

    public int getItemPaddingTop() {
        return lyricsState.getParams().getItemPaddingTop();
    }

    /**
     * Each getter without a script reads ORIGINAL, matching the setters without a script.
     */
    public ColorStateList getLineAnimationColors() {
        return lyricsState.getParams().getLineAnimationColor(Lyrics.Script.ORIGINAL);
    }

    public ColorStateList getLineAnimationColors(Lyrics.Script script) {
        return lyricsState.getParams().getLineAnimationColor(script);
    }

    @SuppressLint("InlinedApi")
    public int getLineAutoSizeMaxTextSize() {
        return lyricsState.getParams().getLineAutoSizeMaxTextSize(Lyrics.Script.ORIGINAL);
    }

    @SuppressLint("InlinedApi")
    public int getLineAutoSizeMaxTextSize(Lyrics.Script script) {
        return lyricsState.getParams().getLineAutoSizeMaxTextSize(script);
    }

    @SuppressLint("InlinedApi")
    public int getLineAutoSizeMinTextSize() {
        return lyricsState.getParams().getLineAutoSizeMinTextSize(Lyrics.Script.ORIGINAL);
    }

    @SuppressLint("InlinedApi")
    public int getLineAutoSizeMinTextSize(Lyrics.Script script) {
        return lyricsState.getParams().getLineAutoSizeMinTextSize(script);
    }

    @SuppressLint("InlinedApi")
    public int getLineAutoSizeStepGranularity() {
        return lyricsState.getParams().getLineAutoSizeStepGranularity(Lyrics.Script.ORIGINAL);
    }

    @SuppressLint("InlinedApi")
    public int getLineAutoSizeStepGranularity(Lyrics.Script script) {
        return lyricsState.getParams().getLineAutoSizeStepGranularity(script);
    }

    @SuppressLint("InlinedApi")
    public int[] getLineAutoSizeTextAvailableSizes() {
        return lyricsState.getParams().getAutoSizeTextSizes(Lyrics.Script.ORIGINAL);
    }

    @SuppressLint("InlinedApi")
    public int[] getLineAutoSizeTextAvailableSizes(Lyrics.Script script) {
        return lyricsState.getParams().getAutoSizeTextSizes(script);
    }

    @SuppressLint("InlinedApi")
    public int getLineAutoSizeTextType() {
        return lyricsState.getParams().getLineAutoSizeTextType(Lyrics.Script.ORIGINAL);
    }

    @SuppressLint("InlinedApi")
    public int getLineAutoSizeTextType(Lyrics.Script script) {
        return lyricsState.getParams().getLineAutoSizeTextType(script);
    }

    public Drawable getLineBackground() {
        return lyricsState.getParams().getLineBackground(Lyrics.Script.ORIGINAL);
    }

    public Drawable getLineBackground(Lyrics.Script script) {
        return lyricsState.getParams().getLineBackground(script);
    }

    @SuppressLint("InlinedApi")
    public int getLineBreakStrategy() {
        return lyricsState.getParams().getLineBreakStrategy(Lyrics.Script.ORIGINAL);
    }

    @SuppressLint("InlinedApi")
    public int getLineBreakStrategy(Lyrics.Script script) {
        return lyricsState.getParams().getLineBreakStrategy(script);
    }

    @SuppressLint("InlinedApi")
    public int getLineGravity() {
        return lyricsState.getParams().getLineGravity(Lyrics.Script.ORIGINAL);
    }

    @SuppressLint("InlinedApi")
    public int getLineGravity(Lyrics.Script script) {
        return lyricsState.getParams().getLineGravity(script);
    }

    public boolean getLineIncludeFontPadding() {
        return lyricsState.getParams().isLineIncludeFontPadding(Lyrics.Script.ORIGINAL);
    }

    public boolean getLineIncludeFontPadding(Lyrics.Script script) {
        return lyricsState.getParams().isLineIncludeFontPadding(script);
    }

    /**
     * Top and bottom margins are read without the view. Left, right, start and end margins pass
     * this view for resolution.
     */
    public int getLineLayoutBottomMargin() {
        return lyricsState.getParams().getLineLayoutBottomMargin(Lyrics.Script.ORIGINAL);
    }

    public int getLineLayoutBottomMargin(Lyrics.Script script) {
        return lyricsState.getParams().getLineLayoutBottomMargin( script);
    }

    @SuppressLint("InlinedApi")
    public int getLineLayoutEndMargin() {
        return lyricsState.getParams().getLineLayoutEndMargin(Lyrics.Script.ORIGINAL, this);
    }

    @SuppressLint("InlinedApi")
    public int getLineLayoutEndMargin(Lyrics.Script script) {
        return lyricsState.getParams().getLineLayoutEndMargin(script, this);
    }

    @SuppressLint("InlinedApi")
    public int getLineLayoutGravity() {
        return lyricsState.getParams().getLineLayoutGravity(Lyrics.Script.ORIGINAL);
    }

    @SuppressLint("InlinedApi")
    public int getLineLayoutGravity(Lyrics.Script script) {
        return lyricsState.getParams().getLineLayoutGravity(script);
    }

    public int getLineLayoutHeight() {
        return lyricsState.getParams().getLineLayoutHeight(Lyrics.Script.ORIGINAL);
    }

    public int getLineLayoutHeight(Lyrics.Script script) {
        return lyricsState.getParams().getLineLayoutHeight(script);
    }

    @SuppressLint("InlinedApi")
    public int getLineLayoutLeftMargin() {
        return lyricsState.getParams().getLineLayoutLeftMargin(Lyrics.Script.ORIGINAL, this);
    }

    @SuppressLint("InlinedApi")
    public int getLineLayoutLeftMargin(Lyrics.Script script) {
        return lyricsState.getParams().getLineLayoutLeftMargin(script, this);
    }

    @SuppressLint("InlinedApi")
    public int getLineLayoutRightMargin() {
        return lyricsState.getParams().getLineLayoutRightMargin(Lyrics.Script.ORIGINAL, this);
    }

    @SuppressLint("InlinedApi")
    public int getLineLayoutRightMargin(Lyrics.Script script) {
        return lyricsState.getParams().getLineLayoutRightMargin(script, this);
    }

    @SuppressLint("InlinedApi")
    public int getLineLayoutStartMargin() {
        return lyricsState.getParams().getLineLayoutStartMargin(Lyrics.Script.ORIGINAL, this);
    }

    @SuppressLint("InlinedApi")
    public int getLineLayoutStartMargin(Lyrics.Script script) {
        return lyricsState.getParams().getLineLayoutStartMargin(script, this);
    }

    public int getLineLayoutTopMargin() {
        return lyricsState.getParams().getLineLayoutTopMargin(Lyrics.Script.ORIGINAL);
    }

    public int getLineLayoutTopMargin(Lyrics.Script script) {
        return lyricsState.getParams().getLineLayoutTopMargin(script);
    }

    public int getLineLayoutWidth() {
        return lyricsState.getParams().getLineLayoutWidth(Lyrics.Script.ORIGINAL);
    }

    public int getLineLayoutWidth(Lyrics.Script script) {
        return lyricsState.getParams().getLineLayoutWidth(script);
    }

    @SuppressLint("InlinedApi")
    public float getLineLetterSpacing() {
        return lyricsState.getParams().getLineLetterSpacing(Lyrics.Script.ORIGINAL);
    }

    @SuppressLint("InlinedApi")
    public float getLineLetterSpacing(Lyrics.Script script) {
        return lyricsState.getParams().getLineLetterSpacing(script);
    }

    /**
     * Line padding getters follow the same split: bottom and top per script only, and the
     * horizontal sides with this view passed in.
     */
    public int getLinePaddingBottom() {
        return lyricsState.getParams().getLinePaddingBottom(Lyrics.Script.ORIGINAL);
    }

    public int getLinePaddingBottom(Lyrics.Script script) {
        return lyricsState.getParams().getLinePaddingBottom(script);
    }

    @SuppressLint("InlinedApi")
    public int getLinePaddingEnd() {
        return lyricsState.getParams().getLinePaddingEnd(Lyrics.Script.ORIGINAL, this);
    }

    @SuppressLint("InlinedApi")
    public int getLinePaddingEnd(Lyrics.Script script) {
        return lyricsState.getParams().getLinePaddingEnd(script, this);
    }

    @SuppressLint("InlinedApi")
    public int getLinePaddingLeft() {
        return lyricsState.getParams().getLinePaddingLeft(Lyrics.Script.ORIGINAL, this);
    }

    @SuppressLint("InlinedApi")
    public int getLinePaddingLeft(Lyrics.Script script) {
        return lyricsState.getParams().getLinePaddingLeft(script, this);
    }

    public int getLinePaddingRight() {
        return lyricsState.getParams().getLinePaddingRight(Lyrics.Script.ORIGINAL, this);
    }

    public int getLinePaddingRight(Lyrics.Script script) {
        return lyricsState.getParams().getLinePaddingRight(script, this);
    }

    @SuppressLint("InlinedApi")
    public int getLinePaddingStart() {
        return lyricsState.getParams().getLinePaddingStart(Lyrics.Script.ORIGINAL, this);
    }

    @SuppressLint("InlinedApi")
    public int getLinePaddingStart(Lyrics.Script script) {
        return lyricsState.getParams().getLinePaddingStart(script, this);
    }

    public int getLinePaddingTop() {
        return lyricsState.getParams().getLinePaddingTop(Lyrics.Script.ORIGINAL);
    }

    public int getLinePaddingTop(Lyrics.Script script) {
        return lyricsState.getParams().getLinePaddingTop(script);
    }

    /**
     * The shadow parts are read one at a time from the values that setLineShadowLayer stores
     * together.
     */
    public int getLineShadowColor() {
        return lyricsState.getParams().getLineShadowColor(Lyrics.Script.ORIGINAL);
    }

    public int getLineShadowColor(Lyrics.Script script) {
        return lyricsState.getParams().getLineShadowColor(script);
    }

    public float getLineShadowDx() {
        return lyricsState.getParams().getLineShadowDx(Lyrics.Script.ORIGINAL);
    }

    public float getLineShadowDx(Lyrics.Script script) {
        return lyricsState.getParams().getLineShadowDx(script);
    }

    public float getLineShadowDy() {
        return lyricsState.getParams().getLineShadowDy(Lyrics.Script.ORIGINAL);
    }

    public float getLineShadowDy(Lyrics.Script script) {
        return lyricsState.getParams().getLineShadowDy(script);
    }

    public float getLineShadowRadius() {
        return lyricsState.getParams().getLineShadowRadius(Lyrics.Script.ORIGINAL);
    }

    public float getLineShadowRadius(Lyrics.Script script) {
        return lyricsState.getParams().getLineShadowRadius(script);
    }

    public float getLineSpacingExtra() {
        return lyricsState.getParams().getLineSpacingExtra(Lyrics.Script.ORIGINAL);
    }

    public float getLineSpacingExtra(Lyrics.Script script) {
        return lyricsState.getParams().getLineSpacingExtra(script);
    }

    public float getLineSpacingMultiplier() {
        return lyricsState.getParams().getLineSpacingMultiplier(Lyrics.Script.ORIGINAL);
    }

    public float getLineSpacingMultiplier(Lyrics.Script script) {
        return lyricsState.getParams().getLineSpacingMultiplier(script);
    }

    public ColorStateList getLineTextColors() {
        return lyricsState.getParams().getLineTextColors(Lyrics.Script.ORIGINAL);
    }

    public ColorStateList getLineTextColors(Lyrics.Script script) {
        return lyricsState.getParams().getLineTextColors(script);
    }

    public float getLineTextScaleX() {
        return lyricsState.getParams().getLineTextScaleX(Lyrics.Script.ORIGINAL);
    }

    public float getLineTextScaleX(Lyrics.Script script) {
        return lyricsState.getParams().getLineTextScaleX(script);
    }

    /**
     * Returns what the parameters hold for the script. Conversion from the unit given to
     * setLineTextSize happens in ScriptViewStyles.
     */
    public float getLineTextSize() {
        return lyricsState.getParams().getLineTextSize(Lyrics.Script.ORIGINAL);
    }

    public float getLineTextSize(Lyrics.Script script) {
        return lyricsState.getParams().getLineTextSize(script);
    }

    public Typeface getLineTypeface() {
        return lyricsState.getParams().getLineTypeface(Lyrics.Script.ORIGINAL);
    }

    public Typeface getLineTypeface(Lyrics.Script script) {
        return lyricsState.getParams().getLineTypeface(script);
    }

    /**
     * setLyrics compares incoming lyrics by reference with this value to decide whether to rebuild
     * the line views.
     */
    public Lyrics getLyrics() {
        return lyricsState.getLyrics();
    }

    public Valvotia getValvotia() {
        return lyricsState.getValvotia();
    }

    @SuppressLint("InlinedApi")
    public boolean isLineElegantTextHeight() {
        return lyricsState.getParams().isLineElegantTextHeight(Lyrics.Script.ORIGINAL);
    }

    @SuppressLint("InlinedApi")
    public boolean isLineElegantTextHeight(Lyrics.Script script) {
        return lyricsState.getParams().isLineElegantTextHeight(script);
    }

    /**
     * These calls change only the header or footer container. Line views and the active line are
     * left alone, though a header change shifts the next scroll target.
     */
    public void removeAllFooterViews() {
        footerLayout.removeAllViews();
    }

    public void removeAllHeaderViews() {
        headerLayout.removeAllViews();
    }

    public void removeFooterView(View view) {
        footerLayout.removeView(view);
    }

    public void removeHeaderView(View view) {
        headerLayout.removeView(view);
    }

    /**
     * Scrolls so the middle of the active line view sits at the middle of the padded viewport,
     * either animated or instantly. It returns early while the user has scrolled, when there are
     * no lines, or when the view is already there.
     */
    protected void scrollToActiveLine(boolean smooth) {
        {
            Lyrics lyrics = getLyrics();
            Logger2.debug("scrollToActiveLine: activeLine=%d, smooth=%s, scrollByUser=%s, lyrics=%s",
                    Logger2.packArgs(activeLine, smooth, scrolledByUser, lyrics));
        }

        if (scrolledByUser) {
            return;
        }

        // A local copy is clamped below, so the field keeps the value the observer set.
        final int activeLine = this.activeLine;

        int children = lineLayout.getChildCount();
        if (children == 0) {
            return;
        }

        // For example, activeLine -1 gives child 0, and 50 with 40 children gives child 39. This
        // is why -1 scrolls to the first line.
        final int i = LyricsUtils.clamp(activeLine, 0, children - 1);
        final View activeView = lineLayout.getChildAt(i);
        if (activeView == null) {
            return;
        }

        final int scrollY = getScrollY();
        // The target is the line's top in content coordinates plus half its height, minus half the
        // viewport height without padding, and never below 0. For example, a header 100 tall,
        // child top 400, child height 60 and view height 800 with no padding give 400 + 100 + 30 −
        // 400 = 130. ScrollView clamps values beyond its range when scrolling.
        final int maxScrollY = Math.max(activeView.getTop() + headerLayout.getHeight()
                + activeView.getHeight() / 2 - (getHeight() - getPaddingTop() - getPaddingBottom()) / 2, 0);

        Logger2.debug("scroll to %d, children=%d, height=%d, headerHieght=%d, childTop=%d, childHeight=%d",
                Logger2.packArgs(maxScrollY, children, getHeight(),
                        headerLayout.getHeight(), activeView.getTop(), activeView.getHeight()));

        // Skipping an equal target keeps an already finished position from starting another smooth
        // scroll.
        if (scrollY == maxScrollY) {
            return;
        }

        if (smooth) {
            smoothScrollTo(0, maxScrollY);
        } else {
            scrollTo(0, maxScrollY);
        }
    }

    /**
     * Each of these setters builds a fresh editor, changes one property and applies it. Calling
     * several in a row copies the parameters each time, while pending refreshes still collapse
     * into one.
     */
    public void setItemBackgroundColor(int color) {
        editAttributes().setItemBackgroundColor(color).apply();
    }

    public void setItemBackgroundDrawable(Drawable background) {
        editAttributes().setItemBackground(background).apply();
    }

    public void setItemBackgroundResource(int resid) {
        editAttributes().setItemBackgroundResource(resid).apply();
    }

    public void setItemPadding(int left, int top, int right, int bottom) {
        editAttributes().setItemPadding(left, top, right, bottom).apply();
    }

    public void setItemPaddingRelative(int start, int top, int end, int bottom) {
        editAttributes().setItemPaddingRelative(start, top, end, bottom).apply();
    }

    public void setLineAnimationColor(int color) {
        editAttributes().setLineAnimationColor(color).apply();
    }

    public void setLineAnimationColor(ColorStateList colors) {
        editAttributes().setLineAnimationColor(colors).apply();
    }

    public void setLineAnimationColor(Lyrics.Script script, int color) {
        editAttributes().setLineAnimationColor(script, color).apply();
    }

    public void setLineAnimationColor(Lyrics.Script script, ColorStateList colors) {
        editAttributes().setLineAnimationColor(script, colors).apply();
    }

    public void setLineAnimationColorAll(int color) {
        editAttributes().setLineAnimationColorAll(color).apply();
    }

    public void setLineAnimationColorAll(ColorStateList colors) {
        editAttributes().setLineAnimationColorAll(colors).apply();
    }

    /**
     * A convenience form of the editor method with the same name. The no-script form, the
     * per-script form and the All form map one to one onto the editor.
     */
    public void setLineAutoSizeTextTypeUniformWithConfiguration(int autoSizeMinTextSize, int autoSizeMaxTextSize, int autoSizeStepGranularity, int unit) {
        editAttributes().setLineAutoSizeTextTypeUniformWithConfiguration(autoSizeMinTextSize, autoSizeMaxTextSize, autoSizeStepGranularity, unit).apply();
    }

    public void setLineAutoSizeTextTypeUniformWithConfiguration(Lyrics.Script script, int autoSizeMinTextSize, int autoSizeMaxTextSize, int autoSizeStepGranularity, int unit) {
        editAttributes().setLineAutoSizeTextTypeUniformWithConfiguration(script, autoSizeMinTextSize, autoSizeMaxTextSize, autoSizeStepGranularity, unit).apply();
    }

    public void setLineAutoSizeTextTypeUniformWithConfigurationAll(int autoSizeMinTextSize, int autoSizeMaxTextSize, int autoSizeStepGranularity, int unit) {
        editAttributes().setLineAutoSizeTextTypeUniformWithConfigurationAll(autoSizeMinTextSize, autoSizeMaxTextSize, autoSizeStepGranularity, unit).apply();
    }

    public void setLineAutoSizeTextTypeUniformWithPresetSizes(Lyrics.Script script, int[] presetSizes, int unit) {
        editAttributes().setLineAutoSizeTextTypeUniformWithPresetSizes(script, presetSizes, unit).apply();
    }

    public void setLineAutoSizeTextTypeUniformWithPresetSizes(int[] presetSizes, int unit) {
        editAttributes().setLineAutoSizeTextTypeUniformWithPresetSizes(presetSizes, unit).apply();
    }

    public void setLineAutoSizeTextTypeUniformWithPresetSizesAll(int[] presetSizes, int unit) {
        editAttributes().setLineAutoSizeTextTypeUniformWithPresetSizesAll(presetSizes, unit).apply();
    }

    public void setLineAutoSizeTextTypeWithDefaults(int type) {
        editAttributes().setLineAutoSizeTextTypeWithDefaults(type).apply();
    }

    public void setLineAutoSizeTextTypeWithDefaults(Lyrics.Script script, int type) {
        editAttributes().setLineAutoSizeTextTypeWithDefaults(script, type).apply();
    }

    public void setLineAutoSizeTextTypeWithDefaultsAll(int type) {
        editAttributes().setLineAutoSizeTextTypeWithDefaultsAll(type).apply();
    }

    /**
     * The Drawable goes to ORIGINAL lines only. setLineBackgroundAll shares one instance across
     * all scripts.
     */
    public void setLineBackground(Drawable background) {
        editAttributes().setLineBackground(background).apply();
    }

    public void setLineBackground(Lyrics.Script script, Drawable background) {
        editAttributes().setLineBackground(script, background).apply();
    }

    public void setLineBackgroundAll(Drawable background) {
        editAttributes().setLineBackgroundAll(background).apply();
    }

    public void setLineBackgroundColor(int color) {
        editAttributes().setLineBackgroundColor(color).apply();
    }

    public void setLineBackgroundColor(Lyrics.Script script, int color) {
        editAttributes().setLineBackgroundColor(script, color).apply();
    }

    public void setLineBackgroundColorAll(int color) {
        editAttributes().setLineBackgroundColorAll(color).apply();
    }

    /**
     * Because the editor skips resource lookups when it has no context, a resource-based setter
     * may end in an apply that changes nothing.
     */
    public void setLineBackgroundResource(int resid) {
        editAttributes().setLineBackgroundResource(resid).apply();
    }

    public void setLineBackgroundResource(Lyrics.Script script, int resid) {
        editAttributes().setLineBackgroundResource(script, resid).apply();
    }

    public void setLineBackgroundResourceAll(int resid) {
        editAttributes().setLineBackgroundResourceAll(resid).apply();
    }

    public void setLineBreakStrategy(int breakStrategy) {
        editAttributes().setLineBreakStrategy(breakStrategy).apply();
    }

    public void setLineBreakStrategy(Lyrics.Script script, int breakStrategy) {
        editAttributes().setLineBreakStrategy(script, breakStrategy).apply();
    }

    public void setLineBreakStrategyAll(int breakStrategy) {
        editAttributes().setLineBreakStrategyAll(breakStrategy).apply();
    }

    public void setLineElegantTextHeight(Lyrics.Script script, boolean elegant) {
        editAttributes().setLineElegantTextHeight(script, elegant).apply();
    }

    public void setLineElegantTextHeight(boolean elegant) {
        editAttributes().setLineElegantTextHeight(elegant).apply();
    }

    public void setLineElegantTextHeightAll(boolean elegant) {
        editAttributes().setLineElegantTextHeightAll(elegant).apply();
    }

    public void setLineGravity(int gravity) {
        editAttributes().setLineGravity(gravity).apply();
    }

    public void setLineGravity(Lyrics.Script script, int gravity) {
        editAttributes().setLineGravity(script, gravity).apply();
    }

    public void setLineGravityAll(int gravity) {
        editAttributes().setLineGravityAll(gravity).apply();
    }

    public void setLineIncludeFontPadding(Lyrics.Script script, boolean includeFontPadding) {
        editAttributes().setLineIncludeFontPadding(script, includeFontPadding).apply();
    }

    public void setLineIncludeFontPadding(boolean includeFontPadding) {
        editAttributes().setLineIncludeFontPadding(includeFontPadding).apply();
    }

    public void setLineIncludeFontPaddingAll(boolean includeFontPadding) {
        editAttributes().setLineIncludeFontPaddingAll(includeFontPadding).apply();
    }

    public void setLineLayoutGravity(int layoutGravity) {
        editAttributes().setLineLayoutGravity(layoutGravity).apply();
    }

    public void setLineLayoutGravity(Lyrics.Script script, int layoutGravity) {
        editAttributes().setLineLayoutGravity(script, layoutGravity).apply();
    }

    public void setLineLayoutGravityAll(int layoutGravity) {
        editAttributes().setLineLayoutGravityAll(layoutGravity).apply();
    }

    public void setLineLayoutHeight(int layoutHeight) {
        editAttributes().setLineLayoutHeight(layoutHeight).apply();
    }

    public void setLineLayoutHeight(Lyrics.Script script, int layoutHeight) {
        editAttributes().setLineLayoutHeight(script, layoutHeight).apply();
    }

    public void setLineLayoutHeightAll(int layoutHeight) {
        editAttributes().setLineLayoutHeightAll(layoutHeight).apply();
    }

    public void setLineLayoutMargins(int left, int top, int right, int bottom) {
        editAttributes().setLineLayoutMargins(left, top, right, bottom).apply();
    }

    public void setLineLayoutMargins(Lyrics.Script script, int left, int top, int right, int bottom) {
        editAttributes().setLineLayoutMargins(script, left, top, right, bottom).apply();
    }

    public void setLineLayoutMarginsAll(int left, int top, int right, int bottom) {
        editAttributes().setLineLayoutMarginsAll(left, top, right, bottom).apply();
    }

    /**
     * Relative margins resolve against this view through the editor, which still holds the view
     * here, so the change is always made.
     */
    public void setLineLayoutMarginsRelative(int start, int top, int end, int bottom) {
        editAttributes().setLineLayoutMarginsRelative(start, top, end, bottom).apply();
    }

    public void setLineLayoutMarginsRelative(Lyrics.Script script, int start, int top, int end, int bottom) {
        editAttributes().setLineLayoutMarginsRelative(script, start, top, end, bottom).apply();
    }

    public void setLineLayoutMarginsRelativeAll(int start, int top, int end, int bottom) {
        editAttributes().setLineLayoutMarginsRelativeAll(start, top, end, bottom).apply();
    }

    public void setLineLayoutWidth(int layoutWidth) {
        editAttributes().setLineLayoutWidth(layoutWidth).apply();
    }

    public void setLineLayoutWidth(Lyrics.Script script, int layoutWidth) {
        editAttributes().setLineLayoutWidth(script, layoutWidth).apply();
    }

    public void setLineLayoutWidthAll(int layoutWidth) {
        editAttributes().setLineLayoutWidthAll(layoutWidth).apply();
    }

    public void setLineLetterSpacing(float letterSpacing) {
        editAttributes().setLineLetterSpacing(letterSpacing).apply();
    }

    public void setLineLetterSpacing(Lyrics.Script script, float letterSpacing) {
        editAttributes().setLineLetterSpacing(script, letterSpacing).apply();
    }

    public void setLineLetterSpacingAll(float letterSpacing) {
        editAttributes().setLineLetterSpacingAll(letterSpacing).apply();
    }

    public void setLinePadding(int left, int top, int right, int bottom) {
        editAttributes().setLinePadding(left, top, right, bottom).apply();
    }

    public void setLinePadding(Lyrics.Script script, int left, int top, int right, int bottom) {
        editAttributes().setLinePadding(script, left, top, right, bottom).apply();
    }

    public void setLinePaddingAll(int left, int top, int right, int bottom) {
        editAttributes().setLinePaddingAll(left, top, right, bottom).apply();
    }

    /**
     * Start and end padding for ORIGINAL, passed through an editor that resolves them with this
     * view.
     */
    public void setLinePaddingRelative(int start, int top, int end, int bottom) {
        editAttributes().setLinePaddingRelative(start, top, end, bottom).apply();
    }

    public void setLinePaddingRelative(Lyrics.Script script, int start, int top, int end, int bottom) {
        editAttributes().setLinePaddingRelative(script, start, top, end, bottom).apply();
    }

    public void setLinePaddingRelativeAll(int start, int top, int end, int bottom) {
        editAttributes().setLinePaddingRelativeAll(start, top, end, bottom).apply();
    }

    public void setLineShadowLayer(float radius, float dx, float dy, int color) {
        editAttributes().setLineShadowLayer(radius, dx, dy, color).apply();
    }

    public void setLineShadowLayer(Lyrics.Script script, float radius, float dx, float dy, int color) {
        editAttributes().setLineShadowLayer(script, radius, dx, dy, color).apply();
    }

    public void setLineShadowLayerAll(float radius, float dx, float dy, int color) {
        editAttributes().setLineShadowLayerAll(radius, dx, dy, color).apply();
    }

    public void setLineSpacing(float extra, float multiplier) {
        editAttributes().setLineSpacing(extra, multiplier).apply();
    }

    public void setLineSpacing(Lyrics.Script script, float extra, float multiplier) {
        editAttributes().setLineSpacing(script, extra, multiplier).apply();
    }

    public void setLineSpacingAll(float extra, float multiplier) {
        editAttributes().setLineSpacingAll(extra, multiplier).apply();
    }

    public void setLineTextColor(int color) {
        editAttributes().setLineTextColor(color).apply();
    }

    public void setLineTextColor(ColorStateList colors) {
        editAttributes().setLineTextColor(colors).apply();
    }

    public void setLineTextColor(Lyrics.Script script, int color) {
        editAttributes().setLineTextColor(script, color).apply();
    }

    public void setLineTextColor(Lyrics.Script script, ColorStateList colors) {
        editAttributes().setLineTextColor(script, colors).apply();
    }

    public void setLineTextColorAll(int color) {
        editAttributes().setLineTextColorAll(color).apply();
    }

    public void setLineTextColorAll(ColorStateList colors) {
        editAttributes().setLineTextColorAll(colors).apply();
    }

    public void setLineTextScaleX(float size) {
        editAttributes().setLineTextScaleX(size).apply();
    }

    public void setLineTextScaleX(Lyrics.Script script, float size) {
        editAttributes().setLineTextScaleX(script, size).apply();
    }

    public void setLineTextScaleXAll(float size) {
        editAttributes().setLineTextScaleXAll(size).apply();
    }

    /**
     * The unitless size and the unit-based size are both converted in ScriptViewStyles with the
     * display metrics of this view's resources.
     */
    public void setLineTextSize(float size) {
        editAttributes().setLineTextSize(size).apply();
    }

    public void setLineTextSize(int unit, float size) {
        editAttributes().setLineTextSize(unit, size).apply();
    }

    public void setLineTextSize(Lyrics.Script script, float size) {
        editAttributes().setLineTextSize(script, size).apply();
    }

    public void setLineTextSize(Lyrics.Script script, int unit, float size) {
        editAttributes().setLineTextSize(script, unit, size).apply();
    }

    public void setLineTextSizeAll(float size) {
        editAttributes().setLineTextSizeAll(size).apply();
    }

    public void setLineTextSizeAll(int unit, float size) {
        editAttributes().setLineTextSizeAll(unit, size).apply();
    }

    /**
     * The typeface setters end the convenience group. Like the others, each one schedules one
     * rebind through applyEditor.
     */
    public void setLineTypeface(Typeface typeface) {
        editAttributes().setLineTypeface(typeface).apply();
    }

    public void setLineTypeface(Typeface typeface, int style) {
        editAttributes().setLineTypeface(typeface, style).apply();
    }

    public void setLineTypeface(Lyrics.Script script, Typeface typeface) {
        editAttributes().setLineTypeface(script, typeface).apply();
    }

    public void setLineTypeface(Lyrics.Script script, Typeface typeface, int style) {
        editAttributes().setLineTypeface(script, typeface, style).apply();
    }

    public void setLineTypefaceAll(Typeface typeface) {
        editAttributes().setLineTypefaceAll(typeface).apply();
    }

    public void setLineTypefaceAll(Typeface typeface, int style) {
        editAttributes().setLineTypefaceAll(typeface, style).apply();
    }

    /**
     * Rebuilds all line views when the lyrics object differs, or whenever null arrives, which
     * clears the list even if it was already empty. Passing the same object again changes nothing,
     * so the scroll position and views are kept.
     */
    void setLyrics(Lyrics lyrics) {
        if ((getLyrics() != lyrics) || (lyrics == null)) {
            // A new text starts in follow mode, so the flag from a scroll through the old lyrics
            // does not stop auto-scroll through the new ones.
            scrolledByUser = false;

            smoothScrollBy(0, 0);

            // Jumps to the top, so the header shows first until the next active-line update or
            // layout pass re-centres.
            setScrollY(0);
            final int children = lineLayout.getChildCount();
            // Old line views go to the pool before removal, so the loop below can offer them to
            // getView as views to reuse.
            for (int i = 0; i < children; ++i) {
                viewPool.release(lineLayout.getChildAt(i));
            }
            lineLayout.removeAllViews();

            lyricsState.setLyrics(lyrics);

            int count = lyricsState.getCount();
            {
                for (int i = 0; i < count; ++i) {
                    // acquire can return null once the pool is empty, so getView must accept null
                    // and build a new view. Pooled views from earlier lyrics are rebound for the
                    // new lines.
                    final View oldView = viewPool.acquire();
                    final View newView = lyricsState.getView(i, oldView, lineLayout);
                    // Adding at index i keeps child order equal to line order.
                    // scrollToActiveLine's getChildAt and the tap callbacks' line index both
                    // depend on that.
                    lineLayout.addView(newView, i);
                }
            }
        }
    }

    /**
     * Moves the subscriptions from the old Valvotia to the new one. Setting the same instance
     * again does nothing, and passing null removes all subscriptions.
     */
    public void setValvotia(Valvotia valvotia) {
        Valvotia oldValvotia = lyricsState.getValvotia();

        if (oldValvotia != valvotia) {
            if (oldValvotia != null) {
                // The old instance is unsubscribed whatever the lifecycle flags say, so no
                // observer is left on it even when the view is detached.
                oldValvotia.getLyricsObservable().unregisterObserver(lyricsObserver);
                oldValvotia.getAnimationControl().getActiveLineObservable()
                        .unregisterObserver(activeLineObserver);
            }

            lyricsState.setValvotia(valvotia);
            // Registers with the new instance according to the current attach and visibility
            // flags. With null, updateSubscriptions returns early and nothing is registered.
            updateSubscriptions();
        }
    }

    /**
     * Only hands the scripts to lyricsState. This method neither rebinds existing line views nor
     * rebuilds them.
     */
    public void showScripts(Lyrics.Script... scripts) {
        lyricsState.setScripts(scripts);
    }
}
