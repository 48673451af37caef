/*
 * Shows lyrics as a scrolling list and keeps the active line centered while a Valvotia instance
 * plays them. The constructor reads XML styling for each script into the adapter's params, applies
 * the divider and selector rules, and wires touch input: a single tap after a manual scroll
 * resumes following, and a double tap seeks to the tapped line. updateSubscriptions registers the
 * observers as attachment and visibility change; they swap the lyrics and move the active line.
 * Styling changes go through AttributesEditor, which edits params from copyParams and, on apply,
 * hands them to the adapter and queues one refresh that rebinds the visible rows.
 */
package com.valvotia.android.sdk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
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
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MediaController;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.Map;

/**
 * Callers cannot set the adapter: the constructor installs its own LyricsAdapter through
 * super.setAdapter, and the public override throws. getAdapter can still return that adapter
 * wrapped in a HeaderViewListAdapter when header or footer rows are present. That is why
 * attachViewToParent unwraps it, and why line indexes and adapter positions differ by
 * getHeaderViewsCount.
 */
public final class LyricsListView extends ListView {

    /**
     * Holds the lyrics, the Valvotia reference and the style params for the view's whole life.
     * Nearly every public getter and setter below is a one-line delegate to its params, so the
     * params code decides what happens with odd input such as null drawables or out-of-range
     * sizes.
     */
    private final LyricsAdapter adapter;
    /**
     * Created in the field initializer through Handler's no-argument constructor, so it is bound
     * to the looper of the thread that constructs the view, and refresh messages run on that
     * thread.
     */
    private final RefreshHandler handler = new RefreshHandler(this);
    /**
     * Both observer fields are filled at the end of the constructor, after all touch wiring. They
     * stay the same objects for the view's life, so unregistering them from an old Valvotia in
     * setValvotia removes exactly what was registered.
     */
    private final Valvotia.Observer<Lyrics> lyricsObserver;
    private final Valvotia.Observer<Integer> activeLineObserver;

    /**
     * Set by the first scroll gesture and cleared by a single tap that ends a manual scroll, by
     * any handled double tap, or by new lyrics. While it is true, scrollToActiveLine returns at
     * once and the tasks posted by scrollToLine skip their scroll, so the list stays where the
     * user left it even as the active line moves.
     */
    private boolean scrolledByUser = false;
    /**
     * Line index into the lyrics, not counting header rows; -1 means no active line yet. It starts
     * at -1, and ActiveLineObserver turns a null update into -1. That makes the next real value
     * arrive as a posted jump rather than a smooth scroll.
     */
    private int activeLine = -1;
    /**
     * Mirrors window attachment as reported by the attach, detach and temporary-detach callbacks.
     * Only setAttachedInTree writes it, and only when the value changes.
     */
    private boolean attachedInTree;
    /**
     * Mirrors isShown() as of the last onVisibilityChanged call; together with attachedInTree it
     * decides whether active-line updates are received.
     */
    private boolean visibleInTree;

    /**
     * Used when the list is built in code: with no XML attributes, every style value comes from
     * theme defaults reached through the three-argument constructor.
     */
    public LyricsListView(final Context context) {
        this(context, null);
    }

    /**
     * Inflation entry point. A defStyleAttr of 0 means no theme attribute supplies a default
     * style, so only the XML attributes and plain theme values apply.
     */
    public LyricsListView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The steps run in a set order: the attribute maps are built, the adapter params are loaded
     * and the adapter installed, divider, selector and entries are read, the TypedArray is
     * recycled, touch handling is wired, and the observers are created last.
     */
    public LyricsListView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs);

        // Maps each script to its own key-to-styleable table; loadAttributes receives this map
        // together with the item table built below. EnumMap keeps its entries in the enum's
        // declaration order, not in insertion order.
        final Map<Lyrics.Script, SparseIntArray> compositeAttributesMap
                = new EnumMap<>(Lyrics.Script.class);

        // Keys group the attributes: 196608 and up for layout params, 65536 and up for
        // padding and background, 131072 and up for text appearance.
        final SparseIntArray lineAttributesMap = new SparseIntArray();
        // SparseIntArray keeps its keys sorted whatever order the put calls come in, so entries
        // written out of numeric order, such as 196619 here or 131092 after 131093 and 131094,
        // still end up in key order and are found by the same binary-search lookup.
        lineAttributesMap.put(196608, R.styleable.LyricsListView_valvotia_line_layout_width);
        lineAttributesMap.put(196609, R.styleable.LyricsListView_valvotia_line_layout_height);
        lineAttributesMap.put(196619, R.styleable.LyricsListView_valvotia_line_layout_gravity);
        lineAttributesMap.put(196610, R.styleable.LyricsListView_valvotia_line_layout_margin);
        lineAttributesMap.put(196611, R.styleable.LyricsListView_valvotia_line_layout_margin_left);
        lineAttributesMap.put(196612, R.styleable.LyricsListView_valvotia_line_layout_margin_top);
        lineAttributesMap.put(196613, R.styleable.LyricsListView_valvotia_line_layout_margin_right);
        lineAttributesMap.put(196614, R.styleable.LyricsListView_valvotia_line_layout_margin_bottom);
        lineAttributesMap.put(196615, R.styleable.LyricsListView_valvotia_line_layout_margin_start);
        lineAttributesMap.put(196616, R.styleable.LyricsListView_valvotia_line_layout_margin_end);
        lineAttributesMap.put(65536, R.styleable.LyricsListView_valvotia_line_padding);
        lineAttributesMap.put(65537, R.styleable.LyricsListView_valvotia_line_paddingLeft);
        lineAttributesMap.put(65538, R.styleable.LyricsListView_valvotia_line_paddingTop);
        lineAttributesMap.put(65539, R.styleable.LyricsListView_valvotia_line_paddingRight);
        lineAttributesMap.put(65540, R.styleable.LyricsListView_valvotia_line_paddingBottom);
        lineAttributesMap.put(65541, R.styleable.LyricsListView_valvotia_line_paddingStart);
        lineAttributesMap.put(65542, R.styleable.LyricsListView_valvotia_line_paddingEnd);
        lineAttributesMap.put(65545, R.styleable.LyricsListView_valvotia_line_background);

        lineAttributesMap.put(131072, R.styleable.LyricsListView_valvotia_line_gravity);
        lineAttributesMap.put(131073, R.styleable.LyricsListView_valvotia_line_typeface);
        lineAttributesMap.put(131074, R.styleable.LyricsListView_valvotia_line_textStyle);
        lineAttributesMap.put(131075, R.styleable.LyricsListView_valvotia_line_textSize);
        lineAttributesMap.put(131076, R.styleable.LyricsListView_valvotia_line_textColor);
        lineAttributesMap.put(131077, R.styleable.LyricsListView_valvotia_line_textScaleX);
        lineAttributesMap.put(131078, R.styleable.LyricsListView_valvotia_line_shadowColor);
        lineAttributesMap.put(131079, R.styleable.LyricsListView_valvotia_line_shadowDx);
        lineAttributesMap.put(131080, R.styleable.LyricsListView_valvotia_line_shadowDy);
        lineAttributesMap.put(131081, R.styleable.LyricsListView_valvotia_line_shadowRadius);
        lineAttributesMap.put(131082, R.styleable.LyricsListView_valvotia_line_includeFontPadding);
        lineAttributesMap.put(131083, R.styleable.LyricsListView_valvotia_line_lineSpacingExtra);
        lineAttributesMap.put(131084, R.styleable.LyricsListView_valvotia_line_lineSpacingMultiplier);
        lineAttributesMap.put(131085, R.styleable.LyricsListView_valvotia_line_fontFamily);
        lineAttributesMap.put(131086, R.styleable.LyricsListView_valvotia_line_elegantTextHeight);
        lineAttributesMap.put(131087, R.styleable.LyricsListView_valvotia_line_letterSpacing);
        lineAttributesMap.put(131088, R.styleable.LyricsListView_valvotia_line_fontFeatureSettings);
        lineAttributesMap.put(131089, R.styleable.LyricsListView_valvotia_line_breakStrategy);
        lineAttributesMap.put(131090, R.styleable.LyricsListView_valvotia_line_autoSizeTextType);
        lineAttributesMap.put(131091, R.styleable.LyricsListView_valvotia_line_autoSizeStepGranularity);
        lineAttributesMap.put(131093, R.styleable.LyricsListView_valvotia_line_autoSizeMinTextSize);
        lineAttributesMap.put(131094, R.styleable.LyricsListView_valvotia_line_autoSizeMaxTextSize);
        lineAttributesMap.put(131092, R.styleable.LyricsListView_valvotia_line_autoSizePresetSizes);
        lineAttributesMap.put(131095, R.styleable.LyricsListView_valvotia_line_textColorAnimation);

        // The original-script table serves Lyrics.Script.ORIGINAL, the script every getter and
        // setter without a script argument reads or writes.
        compositeAttributesMap.put(Lyrics.Script.ORIGINAL, lineAttributesMap);

        // The translation table uses exactly the same keys as the original table, paired with the
        // translation styleables, so one key means the same property in both scripts.
        final SparseIntArray transLineAttributesMap = new SparseIntArray();
        transLineAttributesMap.put(196608, R.styleable.LyricsListView_valvotia_line_translation_layout_width);
        transLineAttributesMap.put(196609, R.styleable.LyricsListView_valvotia_line_translation_layout_height);
        transLineAttributesMap.put(196619, R.styleable.LyricsListView_valvotia_line_translation_layout_gravity);
        transLineAttributesMap.put(196610, R.styleable.LyricsListView_valvotia_line_translation_layout_margin);
        transLineAttributesMap.put(196611, R.styleable.LyricsListView_valvotia_line_translation_layout_margin_left);
        transLineAttributesMap.put(196612, R.styleable.LyricsListView_valvotia_line_translation_layout_margin_top);
        transLineAttributesMap.put(196613, R.styleable.LyricsListView_valvotia_line_translation_layout_margin_right);
        transLineAttributesMap.put(196614, R.styleable.LyricsListView_valvotia_line_translation_layout_margin_bottom);
        transLineAttributesMap.put(196615, R.styleable.LyricsListView_valvotia_line_translation_layout_margin_start);
        transLineAttributesMap.put(196616, R.styleable.LyricsListView_valvotia_line_translation_layout_margin_end);
        transLineAttributesMap.put(65536, R.styleable.LyricsListView_valvotia_line_translation_padding);
        transLineAttributesMap.put(65537, R.styleable.LyricsListView_valvotia_line_translation_paddingLeft);
        transLineAttributesMap.put(65538, R.styleable.LyricsListView_valvotia_line_translation_paddingTop);
        transLineAttributesMap.put(65539, R.styleable.LyricsListView_valvotia_line_translation_paddingRight);
        transLineAttributesMap.put(65540, R.styleable.LyricsListView_valvotia_line_translation_paddingBottom);
        transLineAttributesMap.put(65541, R.styleable.LyricsListView_valvotia_line_translation_paddingStart);
        transLineAttributesMap.put(65542, R.styleable.LyricsListView_valvotia_line_translation_paddingEnd);
        transLineAttributesMap.put(65545, R.styleable.LyricsListView_valvotia_line_translation_background);

        transLineAttributesMap.put(131072, R.styleable.LyricsListView_valvotia_line_translation_gravity);
        transLineAttributesMap.put(131073, R.styleable.LyricsListView_valvotia_line_translation_typeface);
        transLineAttributesMap.put(131074, R.styleable.LyricsListView_valvotia_line_translation_textStyle);
        transLineAttributesMap.put(131075, R.styleable.LyricsListView_valvotia_line_translation_textSize);
        transLineAttributesMap.put(131076, R.styleable.LyricsListView_valvotia_line_translation_textColor);
        transLineAttributesMap.put(131077, R.styleable.LyricsListView_valvotia_line_translation_textScaleX);
        transLineAttributesMap.put(131078, R.styleable.LyricsListView_valvotia_line_translation_shadowColor);
        transLineAttributesMap.put(131079, R.styleable.LyricsListView_valvotia_line_translation_shadowDx);
        transLineAttributesMap.put(131080, R.styleable.LyricsListView_valvotia_line_translation_shadowDy);
        transLineAttributesMap.put(131081, R.styleable.LyricsListView_valvotia_line_translation_shadowRadius);
        transLineAttributesMap.put(131082, R.styleable.LyricsListView_valvotia_line_translation_includeFontPadding);
        transLineAttributesMap.put(131083, R.styleable.LyricsListView_valvotia_line_translation_lineSpacingExtra);
        transLineAttributesMap.put(131084, R.styleable.LyricsListView_valvotia_line_translation_lineSpacingMultiplier);
        transLineAttributesMap.put(131085, R.styleable.LyricsListView_valvotia_line_translation_fontFamily);
        transLineAttributesMap.put(131086, R.styleable.LyricsListView_valvotia_line_translation_elegantTextHeight);
        transLineAttributesMap.put(131087, R.styleable.LyricsListView_valvotia_line_translation_letterSpacing);
        transLineAttributesMap.put(131088, R.styleable.LyricsListView_valvotia_line_translation_fontFeatureSettings);
        transLineAttributesMap.put(131089, R.styleable.LyricsListView_valvotia_line_translation_breakStrategy);
        transLineAttributesMap.put(131090, R.styleable.LyricsListView_valvotia_line_translation_autoSizeTextType);
        transLineAttributesMap.put(131091, R.styleable.LyricsListView_valvotia_line_translation_autoSizeStepGranularity);
        transLineAttributesMap.put(131093, R.styleable.LyricsListView_valvotia_line_translation_autoSizeMinTextSize);
        transLineAttributesMap.put(131094, R.styleable.LyricsListView_valvotia_line_translation_autoSizeMaxTextSize);
        transLineAttributesMap.put(131092, R.styleable.LyricsListView_valvotia_line_translation_autoSizePresetSizes);
        transLineAttributesMap.put(131095, R.styleable.LyricsListView_valvotia_line_translation_textColorAnimation);

        compositeAttributesMap.put(Lyrics.Script.TRANSLATION, transLineAttributesMap);

        // The romanization table repeats the same key set again. The three line tables are kept
        // key for key in step, so a property added to one belongs in all three.
        final SparseIntArray romanLineAttributesMap = new SparseIntArray();
        romanLineAttributesMap.put(196608, R.styleable.LyricsListView_valvotia_line_romanization_layout_width);
        romanLineAttributesMap.put(196609, R.styleable.LyricsListView_valvotia_line_romanization_layout_height);
        romanLineAttributesMap.put(196619, R.styleable.LyricsListView_valvotia_line_romanization_layout_gravity);
        romanLineAttributesMap.put(196610, R.styleable.LyricsListView_valvotia_line_romanization_layout_margin);
        romanLineAttributesMap.put(196611, R.styleable.LyricsListView_valvotia_line_romanization_layout_margin_left);
        romanLineAttributesMap.put(196612, R.styleable.LyricsListView_valvotia_line_romanization_layout_margin_top);
        romanLineAttributesMap.put(196613, R.styleable.LyricsListView_valvotia_line_romanization_layout_margin_right);
        romanLineAttributesMap.put(196614, R.styleable.LyricsListView_valvotia_line_romanization_layout_margin_bottom);
        romanLineAttributesMap.put(196615, R.styleable.LyricsListView_valvotia_line_romanization_layout_margin_start);
        romanLineAttributesMap.put(196616, R.styleable.LyricsListView_valvotia_line_romanization_layout_margin_end);
        romanLineAttributesMap.put(65536, R.styleable.LyricsListView_valvotia_line_romanization_padding);
        romanLineAttributesMap.put(65537, R.styleable.LyricsListView_valvotia_line_romanization_paddingLeft);
        romanLineAttributesMap.put(65538, R.styleable.LyricsListView_valvotia_line_romanization_paddingTop);
        romanLineAttributesMap.put(65539, R.styleable.LyricsListView_valvotia_line_romanization_paddingRight);
        romanLineAttributesMap.put(65540, R.styleable.LyricsListView_valvotia_line_romanization_paddingBottom);
        romanLineAttributesMap.put(65541, R.styleable.LyricsListView_valvotia_line_romanization_paddingStart);
        romanLineAttributesMap.put(65542, R.styleable.LyricsListView_valvotia_line_romanization_paddingEnd);
        romanLineAttributesMap.put(65545, R.styleable.LyricsListView_valvotia_line_romanization_background);

        romanLineAttributesMap.put(131072, R.styleable.LyricsListView_valvotia_line_romanization_gravity);
        romanLineAttributesMap.put(131073, R.styleable.LyricsListView_valvotia_line_romanization_typeface);
        romanLineAttributesMap.put(131074, R.styleable.LyricsListView_valvotia_line_romanization_textStyle);
        romanLineAttributesMap.put(131075, R.styleable.LyricsListView_valvotia_line_romanization_textSize);
        romanLineAttributesMap.put(131076, R.styleable.LyricsListView_valvotia_line_romanization_textColor);
        romanLineAttributesMap.put(131077, R.styleable.LyricsListView_valvotia_line_romanization_textScaleX);
        romanLineAttributesMap.put(131078, R.styleable.LyricsListView_valvotia_line_romanization_shadowColor);
        romanLineAttributesMap.put(131079, R.styleable.LyricsListView_valvotia_line_romanization_shadowDx);
        romanLineAttributesMap.put(131080, R.styleable.LyricsListView_valvotia_line_romanization_shadowDy);
        romanLineAttributesMap.put(131081, R.styleable.LyricsListView_valvotia_line_romanization_shadowRadius);
        romanLineAttributesMap.put(131082, R.styleable.LyricsListView_valvotia_line_romanization_includeFontPadding);
        romanLineAttributesMap.put(131083, R.styleable.LyricsListView_valvotia_line_romanization_lineSpacingExtra);
        romanLineAttributesMap.put(131084, R.styleable.LyricsListView_valvotia_line_romanization_lineSpacingMultiplier);
        romanLineAttributesMap.put(131085, R.styleable.LyricsListView_valvotia_line_romanization_fontFamily);
        romanLineAttributesMap.put(131086, R.styleable.LyricsListView_valvotia_line_romanization_elegantTextHeight);
        romanLineAttributesMap.put(131087, R.styleable.LyricsListView_valvotia_line_romanization_letterSpacing);
        romanLineAttributesMap.put(131088, R.styleable.LyricsListView_valvotia_line_romanization_fontFeatureSettings);
        romanLineAttributesMap.put(131089, R.styleable.LyricsListView_valvotia_line_romanization_breakStrategy);
        romanLineAttributesMap.put(131090, R.styleable.LyricsListView_valvotia_line_romanization_autoSizeTextType);
        romanLineAttributesMap.put(131091, R.styleable.LyricsListView_valvotia_line_romanization_autoSizeStepGranularity);
        romanLineAttributesMap.put(131093, R.styleable.LyricsListView_valvotia_line_romanization_autoSizeMinTextSize);
        romanLineAttributesMap.put(131094, R.styleable.LyricsListView_valvotia_line_romanization_autoSizeMaxTextSize);
        romanLineAttributesMap.put(131092, R.styleable.LyricsListView_valvotia_line_romanization_autoSizePresetSizes);
        romanLineAttributesMap.put(131095, R.styleable.LyricsListView_valvotia_line_romanization_textColorAnimation);

        compositeAttributesMap.put(Lyrics.Script.ROMANIZATION, romanLineAttributesMap);

        // Item attributes cover only shorthand padding, the four absolute paddings and a
        // background. There are no layout, start, end or text keys here, because items use only
        // the padding and background groups.
        final SparseIntArray itemAttributesMap = new SparseIntArray();
        itemAttributesMap.put(65536, R.styleable.LyricsListView_valvotia_item_padding);
        itemAttributesMap.put(65537, R.styleable.LyricsListView_valvotia_item_paddingLeft);
        itemAttributesMap.put(65538, R.styleable.LyricsListView_valvotia_item_paddingTop);
        itemAttributesMap.put(65539, R.styleable.LyricsListView_valvotia_item_paddingRight);
        itemAttributesMap.put(65540, R.styleable.LyricsListView_valvotia_item_paddingBottom);
        itemAttributesMap.put(65545, R.styleable.LyricsListView_valvotia_item_background);

        // defStyleRes is 0, so defaults come only from the theme attribute named by defStyleAttr.
        // The array stays open until recycle below, and every read from it must happen before that
        // call.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LyricsListView, defStyleAttr, 0);

        // The adapter is created here, not at the field, so its params can be filled from this
        // TypedArray before the list sees it.
        adapter = new LyricsAdapter();
        // Params come from XML before any row exists, so the first rows the list binds already
        // carry the styled values.
        adapter.getParams().loadAttributes(context, attributes, compositeAttributesMap, itemAttributesMap);

        // Uses super.setAdapter because this class's own setAdapter always throws.
        super.setAdapter(adapter);

        // Captured before the XML rules below can replace or remove the divider, so it holds
        // whatever the theme gave ListView.
        defaultDivider = getDivider();
        attributes.hasValue(R.styleable.LyricsListView_android_divider);
        final boolean useDefaultDivider = attributes.getBoolean(R.styleable.LyricsListView_valvotia_useDefaultDivider, false);
        final Drawable divider = attributes.getDrawable(R.styleable.LyricsListView_android_divider);
        // An explicit android:divider always wins. Without one, the platform divider is removed
        // unless valvotia_useDefaultDivider is true, and that defaults to false.
        if (divider != null) {
            setDivider(divider);
        } else if (!useDefaultDivider) {
            setDivider(null);
        }

        // Captured the same way for the selector, before the rule below runs.
        defaultSelector = getSelector();
        attributes.hasValue(R.styleable.LyricsListView_valvotia_selector);
        final boolean useDefaultSelector = attributes.getBoolean(R.styleable.LyricsListView_valvotia_useDefaultSelector, true);
        final Drawable selector = attributes.getDrawable(R.styleable.LyricsListView_valvotia_selector);
        // The selector rule mirrors the divider rule, but the default is reversed. The platform
        // selector stays unless valvotia_useDefaultSelector is set to false.
        if (selector != null) {
            setSelector(selector);
        } else if (!useDefaultSelector) {
            setSelector(null);
        }

        // Entries given in XML fill the list with plain text lines. They appear even when no
        // Valvotia instance is set.
        final CharSequence[] text = attributes.getTextArray(R.styleable.LyricsListView_valvotia_entries);
        if (text != null) {
            // Example: an entries array of three strings yields three rows of plain text.
            // notifyDataSetChanged makes the list lay them out even though no lyrics have arrived
            // yet.
            adapter.setTextLines(text);
            adapter.notifyDataSetChanged();
        }

        // Recycled after the last read; nothing may read from attributes past this point.
        attributes.recycle();

        // The touch listener below captures the detector, and that listener is the only place the
        // view reaches it.
        final ViewTapDetector detector = new ViewTapDetector(this);
        // Only the first scroll event after the flag was clear returns true and marks the list as
        // scrolled by the user. Later scroll events in the same gesture, or in any gesture before
        // the flag is cleared, return false and change nothing.
        detector.setScrollHandler(new Callback<View, Boolean>() {

            @Override
            public Boolean call(final View target) {
                if (!scrolledByUser) {
                    scrolledByUser = true;
                    return true;
                } else {
                    return false;
                }
            }

        });

        // A single tap matters only after a manual scroll. It clears the flag in every such case,
        // then scrolls back to the active line if there is a media control and the lyrics are
        // animatable.
        detector.setSingleTapHandler(new Callback<Pair<Integer, View>, Boolean>() {

            @Override
            public Boolean call(final Pair<Integer, View> value) {
                if (scrolledByUser) {
                    scrolledByUser = false;

                    final Valvotia valvotia = adapter.getValvotia();
                    // Without a Valvotia there is no control, so the tap only clears the flag.
                    final MediaController.MediaPlayerControl control = (valvotia != null) ?
                            valvotia.getAnimationControl().getMediaPlayerControl() : null;
                    final Lyrics lyrics = adapter.getLyrics();

                    // Example: with a media control and animatable lyrics, a tap after scrolling
                    // away brings the active line back with a smooth scroll. With non-animatable
                    // lyrics, or no Valvotia, the flag is cleared but the list stays where it is
                    // until the next layout or line change.
                    if (control != null && (lyrics != null && lyrics.getType().isAnimatable)) {
                        scrollToActiveLine(true);
                    }

                    // Returns true only when the tap ended a manual scroll; an ordinary tap
                    // returns false.
                    return true;
                } else {
                    return false;
                }
            }

        });

        // A double tap seeks playback to the tapped line. It is handled only with a media control
        // and animatable lyrics; otherwise it returns false and leaves everything as it was.
        detector.setDoubleTapHandler(new Callback<Pair<Integer, View>, Boolean>() {

            @Override
            public Boolean call(final Pair<Integer, View> value) {
                final Valvotia valvotia = adapter.getValvotia();
                final MediaController.MediaPlayerControl control =
                        (valvotia != null) ? valvotia.getAnimationControl().getMediaPlayerControl() : null;
                final Lyrics lyrics = adapter.getLyrics();

                if ((control != null) && (lyrics != null && lyrics.getType().isAnimatable)) {
                    final TimeRange range = lyrics.getTimeRange(
                            getPositionForView(value.second) - getHeaderViewsCount());
                    if (range != null) {
                        // Seeks to 20 past the line's start. Example: start 3000 gives 3020; with
                        // the current position at 5000 that is a backward seek and needs
                        // canSeekBackward, while at 1000 it is a forward seek and needs
                        // canSeekForward.
                        final int time = range.start + 20;
                        final int position = control.getCurrentPosition();
                        if ((time > position && control.canSeekForward())
                                || (time <= position && control.canSeekBackward())) {
                            control.seekTo(time);
                            // Playback starts only after a seek has been issued, so a double tap
                            // on a line the control cannot seek to leaves a paused player paused.
                            if (!control.isPlaying()) {
                                control.start();
                            }
                        }
                    }
                    // Cleared whether or not a seek happened, so the list goes back to following
                    // the active line.
                    scrolledByUser = false;
                    return true;
                } else {
                    // Without a Valvotia, a media control or animatable lyrics, the double tap is
                    // not handled.
                    return false;
                }
            }

        });

        // Under the OnTouchListener contract, returning true consumes the event and ListView's own
        // touch handling does not run for it. The detector's result decides that for each event.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return detector.dispatchTouchEvent(event);
            }

        });

        // The observers are created last. That is safe because a view being constructed is not
        // attached yet, so updateSubscriptions cannot use them earlier. Each observer holds the
        // view only weakly, so a Valvotia that outlives the view does not keep it alive.
        lyricsObserver = new LyricsObserver(this);
        activeLineObserver = new ActiveLineObserver(this);
    }

    /**
     * Theme values as they were before the divider and selector rules ran; both are assigned in
     * the constructor above.
     */
    private Drawable defaultDivider;
    private Drawable defaultSelector;

    /**
     * The lyrics observer is held whenever the view is attached. The active-line observer is held
     * only while the view is both attached and shown. A hidden list therefore still follows song
     * changes but does not scroll. Without a Valvotia instance this method does nothing, and
     * subscriptions are made later when setValvotia is called.
     */
    private void updateSubscriptions() {
        Logger2.info("update subscriptions: isAttachedInTree=%s, isVisibleInTree=%s",
                Logger2.packArgs(attachedInTree, visibleInTree));

        // Read from the adapter on each call, so after setValvotia the new instance is the one the
        // observers are registered with.
        final Valvotia valvotia = adapter.getValvotia();
        if (valvotia == null) {
            return;
        }

        if (attachedInTree) {
            valvotia.getLyricsObservable().registerObserver(lyricsObserver);
        } else {
            valvotia.getLyricsObservable().unregisterObserver(lyricsObserver);
        }

        if (attachedInTree && visibleInTree) {
            valvotia.animationController().getActiveLineObservable().registerObserver(activeLineObserver);
        } else {
            valvotia.animationController().getActiveLineObservable().unregisterObserver(activeLineObserver);
        }
    }

    /**
     * position is an adapter position, header rows included. The target is clamped into the list
     * and placed so that its row is vertically centered in the list.
     */
    private void scrollToLine(final int position, final boolean smooth) {
        Logger2.debug("scrollToActiveLine: activeLine=%d, smooth=%s, scrollByUser=%s, lyrics=%s",
                Logger2.packArgs(activeLine, smooth, scrolledByUser, getLyrics()));
        // With no rows or no laid-out children there is nothing to measure, so the call does
        // nothing. The child-count check also keeps the average below from dividing by zero.
        if ((getCount() == 0) || (getChildCount() == 0)) {
            return;
        }

        // Example: position 40 in a list of 25 rows clamps to 24, and position -1 (no active line
        // and no headers) clamps to 0.
        final int pos = LyricsUtils.clamp(position, 0, getCount() - 1);
        // The child index is the target position minus the first visible position, and it is valid
        // only while the target is on screen; otherwise child is null.
        final View child = (getFirstVisiblePosition() <= pos && pos <= getLastVisiblePosition()) ?
                getChildAt(pos - getFirstVisiblePosition()) : null;
        // The height loop runs only when the target is off screen. When the target child is on
        // screen, size is 0 and its own height is used instead.
        final int size = (child == null) ? getChildCount() : 0;
        int sizeSum = 0;
        for (int i = 0; i < size; ++i) {
            sizeSum += getChildAt(i).getHeight();
        }

        // Without the target child on screen, center using the average child height.
        final int childSize = (child == null) ? sizeSum / size : child.getHeight();
        // Example: list height 1000, row height 100 and top padding 20 give (1000 - 100) / 2 - 20
        // = 430. With the target off screen and three visible rows of 90, 100 and 110, the average
        // is 300 / 3 = 100, so the offset is again 430.
        final int offset = (getHeight() - childSize) / 2 - getPaddingTop();
        Logger2.debug("scroll to position %d, first=%d, last=%d, children=%d, list=%d, child=%d, offset=%d",
                Logger2.packArgs(pos, getFirstVisiblePosition(), getLastVisiblePosition(),
                        getChildCount(), getHeight(), childSize, offset));

        // The smooth path posts the animated scroll and arms a listener that, once scrolling goes
        // idle, sets the position exactly with setSelectionFromTop, so where the list comes to
        // rest is decided by that final call.
        if (smooth) {
            // This replaces any scroll listener already set on the list. The listener removes
            // itself on the first idle state, so each smooth scroll arms one fresh listener.
            setOnScrollListener(new OnScrollListener() {

                @Override
                public void onScroll(final AbsListView view, final int firstVisibleItem,
                                     final int visibleItemCount, final int totalItemCount) {
                }

                @Override
                public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                    switch (scrollState) {
                        case SCROLL_STATE_IDLE:
                            // The listener is removed before the final positioning is posted, so
                            // that positioning cannot start another pass.
                            setOnScrollListener(null);
                            post(new Runnable() {

                                @Override
                                public void run() {
                                    // The flag is checked when the posted task runs, not when it
                                    // was posted, so a drag that began during the animation keeps
                                    // the list where the user put it.
                                    if (!scrolledByUser) {
                                        setSelectionFromTop(pos, offset);
                                    }
                                }

                            });
                            break;
                        default:
                            break;
                    }
                }

            });
            // Posted rather than run at once, so it runs after the current layout pass or message
            // has finished.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!scrolledByUser) {
                        smoothScrollToPositionFromTop(pos, offset);
                    }
                }
            });
        } else {
            // The immediate jump, used for the first active line of a song and for repeated values
            // of the same line.
            setSelectionFromTop(pos, offset);
        }
    }

    /**
     * Hands the editor's values to the live params, then merges refreshes: any refresh still
     * queued is removed and a single new one is sent. Example: three apply calls in one
     * message-loop pass leave one refresh, which rebinds the visible rows once.
     */
    private void applyEditor(final AttributesEditor editor) {
        adapter.getParams().copyFrom(editor.attributes);

        handler.removeMessages(RefreshHandler.MSG_REFRESH);

        final Message message = handler.obtainMessage(RefreshHandler.MSG_REFRESH);
        handler.sendMessage(message);
    }

    /**
     * Only a real change reaches updateSubscriptions, so repeated attach or detach callbacks do
     * not register or unregister again.
     */
    private void setAttachedInTree(final boolean value) {
        if (attachedInTree != value) {
            attachedInTree = value;
            updateSubscriptions();
        }
    }

    /**
     * Rebinds each visible row against the current params. Rows not on screen are not touched
     * here; the adapter styles them when it binds them.
     */
    private void refreshChildViews() {
        for (int i = 0, size = getChildCount(); i < size; ++i) {
            final View view = getChildAt(i);
            if (view != null) {
                adapter.bindContainer(view);
            }
        }
    }

    /**
     * Same change guard as setAttachedInTree, for the shown state.
     */
    private void setVisibleInTree(final boolean value) {
        if (visibleInTree != value) {
            visibleInTree = value;
            updateSubscriptions();
        }
    }

    private void scrollToActiveLine(final boolean smooth) {
        if (!scrolledByUser) {
            scrollToLine(activeLine + getHeaderViewsCount(), smooth);
        }
    }

    /**
     * Called when ListView puts an existing child view back into the layout. The adapter is
     * unwrapped from HeaderViewListAdapter so the LyricsAdapter is notified about every reattached
     * row, with or without header rows.
     */
    @Override
    protected void attachViewToParent(final View child, final int index, final ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);

        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }

        if (adapter instanceof LyricsAdapter) {
            ((LyricsAdapter) adapter).notifyAttached(child);
        }
    }

    /**
     * Each call takes a new params object from copyParams; nothing on screen changes until apply.
     * Example: editAttributes().setLineTextColorAll(c).setLineGravityAll(g).apply() changes both
     * properties with one refresh, where the two convenience setters would each take params and
     * apply on their own.
     */
    public AttributesEditor editAttributes() {
        return new AttributesEditor(this);
    }

    /**
     * Accessibility services see this class's name instead of ListView's.
     */
    @Override
    public CharSequence getAccessibilityClassName() {
        return LyricsListView.class.getName();
    }

    /**
     * Returns -1 before the first active-line update and after an update that reported null.
     */
    public int getActiveLine() {
        return activeLine;
    }

    public Drawable getItemBackground() {
        return adapter.getParams().getBackground();
    }

    public int getItemPaddingBottom() {
        return adapter.getParams().getItemPaddingBottom();
    }

    /**
     * Start, end, left and right getters pass the list itself to the params, while the top and
     * bottom getters do not.
     */
    public int getItemPaddingEnd() {
        return adapter.getParams().getItemPaddingEnd(this);
    }

    public int getItemPaddingLeft() {
        return adapter.getParams().getItemPaddingLeft(this);
    }

    public int getItemPaddingRight() {
        return adapter.getParams().getItemPaddingRight(this);
    }

    public int getItemPaddingStart() {
        return adapter.getParams().getItemPaddingStart(this);
    }

    public int getItemPaddingTop() {
        return adapter.getParams().getItemPaddingTop();
    }

    /**
     * Getters without a script argument read Lyrics.Script.ORIGINAL; each overload reads the
     * script it is given.
     */
    public ColorStateList getLineAnimationColors() {
        return adapter.getParams().getLineAnimationColor(Lyrics.Script.ORIGINAL);
    }

    public ColorStateList getLineAnimationColors(final Lyrics.Script script) {
        return adapter.getParams().getLineAnimationColor(script);
    }

    public int getLineAutoSizeMaxTextSize() {
        return adapter.getParams().getLineAutoSizeMaxTextSize(Lyrics.Script.ORIGINAL);
    }

    public int getLineAutoSizeMaxTextSize(final Lyrics.Script script) {
        return adapter.getParams().getLineAutoSizeMaxTextSize(script);
    }

    public int getLineAutoSizeMinTextSize() {
        return adapter.getParams().getLineAutoSizeMinTextSize(Lyrics.Script.ORIGINAL);
    }

    public int getLineAutoSizeMinTextSize(final Lyrics.Script script) {
        return adapter.getParams().getLineAutoSizeMinTextSize(script);
    }

    public int getLineAutoSizeStepGranularity() {
        return adapter.getParams().getLineAutoSizeStepGranularity(Lyrics.Script.ORIGINAL);
    }

    public int getLineAutoSizeStepGranularity(final Lyrics.Script script) {
        return adapter.getParams().getLineAutoSizeStepGranularity(script);
    }

    public int[] getLineAutoSizeTextAvailableSizes() {
        return adapter.getParams().getAutoSizeTextSizes(Lyrics.Script.ORIGINAL);
    }

    public int[] getLineAutoSizeTextAvailableSizes(final Lyrics.Script script) {
        return adapter.getParams().getAutoSizeTextSizes(script);
    }

    public int getLineAutoSizeTextType() {
        return adapter.getParams().getLineAutoSizeTextType(Lyrics.Script.ORIGINAL);
    }

    public int getLineAutoSizeTextType(final Lyrics.Script script) {
        return adapter.getParams().getLineAutoSizeTextType(script);
    }

    public Drawable getLineBackground() {
        return adapter.getParams().getLineBackground(Lyrics.Script.ORIGINAL);
    }

    public Drawable getLineBackground(final Lyrics.Script script) {
        return adapter.getParams().getLineBackground(script);
    }

    public int getLineBreakStrategy() {
        return adapter.getParams().getLineBreakStrategy(Lyrics.Script.ORIGINAL);
    }

    public int getLineBreakStrategy(final Lyrics.Script script) {
        return adapter.getParams().getLineBreakStrategy(script);
    }

    public int getLineGravity() {
        return adapter.getParams().getLineGravity(Lyrics.Script.ORIGINAL);
    }

    public int getLineGravity(final Lyrics.Script script) {
        return adapter.getParams().getLineGravity(script);
    }

    public boolean getLineIncludeFontPadding() {
        return adapter.getParams().isLineIncludeFontPadding(Lyrics.Script.ORIGINAL);
    }

    public boolean getLineIncludeFontPadding(final Lyrics.Script script) {
        return adapter.getParams().isLineIncludeFontPadding(script);
    }

    public int getLineLayoutBottomMargin() {
        return adapter.getParams().getLineLayoutBottomMargin(Lyrics.Script.ORIGINAL);
    }

    public int getLineLayoutBottomMargin(final Lyrics.Script script) {
        return adapter.getParams().getLineLayoutBottomMargin(script);
    }

    /**
     * Horizontal margin getters pass the list as the horizontal padding getters do; the top and
     * bottom margin getters do not.
     */
    public int getLineLayoutEndMargin() {
        return adapter.getParams().getLineLayoutEndMargin(Lyrics.Script.ORIGINAL, this);
    }

    public int getLineLayoutEndMargin(final Lyrics.Script script) {
        return adapter.getParams().getLineLayoutEndMargin(script, this);
    }

    public int getLineLayoutGravity() {
        return adapter.getParams().getLineLayoutGravity(Lyrics.Script.ORIGINAL);
    }

    public int getLineLayoutGravity(final Lyrics.Script script) {
        return adapter.getParams().getLineLayoutGravity(script);
    }

    public int getLineLayoutHeight() {
        return adapter.getParams().getLineLayoutHeight(Lyrics.Script.ORIGINAL);
    }

    public int getLineLayoutHeight(final Lyrics.Script script) {
        return adapter.getParams().getLineLayoutHeight(script);
    }

    public int getLineLayoutLeftMargin() {
        return adapter.getParams().getLineLayoutLeftMargin(Lyrics.Script.ORIGINAL, this);
    }

    public int getLineLayoutLeftMargin(final Lyrics.Script script) {
        return adapter.getParams().getLineLayoutLeftMargin(script, this);
    }

    public int getLineLayoutRightMargin() {
        return adapter.getParams().getLineLayoutRightMargin(Lyrics.Script.ORIGINAL, this);
    }

    public int getLineLayoutRightMargin(final Lyrics.Script script) {
        return adapter.getParams().getLineLayoutRightMargin(script, this);
    }

    public int getLineLayoutStartMargin() {
        return adapter.getParams().getLineLayoutStartMargin(Lyrics.Script.ORIGINAL, this);
    }

    public int getLineLayoutStartMargin(final Lyrics.Script script) {
        return adapter.getParams().getLineLayoutStartMargin(script, this);
    }

    public int getLineLayoutTopMargin() {
        return adapter.getParams().getLineLayoutTopMargin(Lyrics.Script.ORIGINAL);
    }

    public int getLineLayoutTopMargin(final Lyrics.Script script) {
        return adapter.getParams().getLineLayoutTopMargin(script);
    }

    public int getLineLayoutWidth() {
        return adapter.getParams().getLineLayoutWidth(Lyrics.Script.ORIGINAL);
    }

    public int getLineLayoutWidth(final Lyrics.Script script) {
        return adapter.getParams().getLineLayoutWidth(script);
    }

    public float getLineLetterSpacing() {
        return adapter.getParams().getLineLetterSpacing(Lyrics.Script.ORIGINAL);
    }

    public float getLineLetterSpacing(final Lyrics.Script script) {
        return adapter.getParams().getLineLetterSpacing(script);
    }

    public int getLinePaddingBottom() {
        return adapter.getParams().getLinePaddingBottom(Lyrics.Script.ORIGINAL);
    }

    public int getLinePaddingBottom(final Lyrics.Script script) {
        return adapter.getParams().getLinePaddingBottom(script);
    }

    public int getLinePaddingEnd() {
        return adapter.getParams().getLinePaddingEnd(Lyrics.Script.ORIGINAL, this);
    }

    public int getLinePaddingEnd(final Lyrics.Script script) {
        return adapter.getParams().getLinePaddingEnd(script, this);
    }

    public int getLinePaddingLeft() {
        return adapter.getParams().getLinePaddingLeft(Lyrics.Script.ORIGINAL, this);
    }

    public int getLinePaddingLeft(final Lyrics.Script script) {
        return adapter.getParams().getLinePaddingLeft(script, this);
    }

    public int getLinePaddingRight() {
        return adapter.getParams().getLinePaddingRight(Lyrics.Script.ORIGINAL, this);
    }

    public int getLinePaddingRight(final Lyrics.Script script) {
        return adapter.getParams().getLinePaddingRight(script, this);
    }

    public int getLinePaddingStart() {
        return adapter.getParams().getLinePaddingStart(Lyrics.Script.ORIGINAL, this);
    }

    public int getLinePaddingStart(final Lyrics.Script script) {
        return adapter.getParams().getLinePaddingStart(script, this);
    }

    public int getLinePaddingTop() {
        return adapter.getParams().getLinePaddingTop(Lyrics.Script.ORIGINAL);
    }

    public int getLinePaddingTop(final Lyrics.Script script) {
        return adapter.getParams().getLinePaddingTop(script);
    }

    public int getLineShadowColor() {
        return adapter.getParams().getLineShadowColor(Lyrics.Script.ORIGINAL);
    }

    public int getLineShadowColor(final Lyrics.Script script) {
        return adapter.getParams().getLineShadowColor(script);
    }

    public float getLineShadowDx() {
        return adapter.getParams().getLineShadowDx(Lyrics.Script.ORIGINAL);
    }

    public float getLineShadowDx(final Lyrics.Script script) {
        return adapter.getParams().getLineShadowDx(script);
    }

    public float getLineShadowDy() {
        return adapter.getParams().getLineShadowDy(Lyrics.Script.ORIGINAL);
    }

    public float getLineShadowDy(final Lyrics.Script script) {
        return adapter.getParams().getLineShadowDy(script);
    }

    public float getLineShadowRadius() {
        return adapter.getParams().getLineShadowRadius(Lyrics.Script.ORIGINAL);
    }

    public float getLineShadowRadius(final Lyrics.Script script) {
        return adapter.getParams().getLineShadowRadius(script);
    }

    public float getLineSpacingExtra() {
        return adapter.getParams().getLineSpacingExtra(Lyrics.Script.ORIGINAL);
    }

    public float getLineSpacingExtra(final Lyrics.Script script) {
        return adapter.getParams().getLineSpacingExtra(script);
    }

    public float getLineSpacingMultiplier() {
        return adapter.getParams().getLineSpacingMultiplier(Lyrics.Script.ORIGINAL);
    }

    public float getLineSpacingMultiplier(final Lyrics.Script script) {
        return adapter.getParams().getLineSpacingMultiplier(script);
    }

    public ColorStateList getLineTextColors() {
        return adapter.getParams().getLineTextColors(Lyrics.Script.ORIGINAL);
    }

    public ColorStateList getLineTextColors(final Lyrics.Script script) {
        return adapter.getParams().getLineTextColors(script);
    }

    public float getLineTextScaleX() {
        return adapter.getParams().getLineTextScaleX(Lyrics.Script.ORIGINAL);
    }

    public float getLineTextScaleX(final Lyrics.Script script) {
        return adapter.getParams().getLineTextScaleX(script);
    }

    public float getLineTextSize() {
        return adapter.getParams().getLineTextSize(Lyrics.Script.ORIGINAL);
    }

    public float getLineTextSize(final Lyrics.Script script) {
        return adapter.getParams().getLineTextSize(script);
    }

    public Typeface getLineTypeface() {
        return adapter.getParams().getLineTypeface(Lyrics.Script.ORIGINAL);
    }

    public Typeface getLineTypeface(final Lyrics.Script script) {
        return adapter.getParams().getLineTypeface(script);
    }

    /**
     * May be null; the tap handlers in the constructor check for that before using it.
     */
    public Lyrics getLyrics() {
        return adapter.getLyrics();
    }

    /**
     * The value is null until setValvotia is called, and then the view receives no lyrics or
     * active-line updates.
     */
    public Valvotia getValvotia() {
        return adapter.getValvotia();
    }

    public boolean isLineElegantTextHeight() {
        return adapter.getParams().isLineElegantTextHeight(Lyrics.Script.ORIGINAL);
    }

    public boolean isLineElegantTextHeight(final Lyrics.Script script) {
        return adapter.getParams().isLineElegantTextHeight(script);
    }

    /**
     * Attaching registers the lyrics observer, and the active-line observer too if the list is
     * shown, provided a Valvotia is set.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAttachedInTree(true);
    }

    /**
     * Detaching drops both registrations, so a list removed from its window gets no lyrics or
     * active-line callbacks.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setAttachedInTree(false);
    }

    /**
     * A non-null window token means the view is still in a window once the temporary detach ends,
     * so subscriptions come back only in that case.
     */
    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        setAttachedInTree(getWindowToken() != null);
    }

    /**
     * Every layout pass tries a smooth scroll to the active line, so size changes and newly bound
     * rows keep it centered unless the user has scrolled away.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        scrollToActiveLine(true);
    }

    /**
     * A temporary detach counts as detached, which drops both registrations until
     * onFinishTemporaryDetach runs.
     */
    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        setAttachedInTree(false);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
    }

    /**
     * isShown is false if this view or any ancestor is not visible or the view is not in a window,
     * so hiding a parent also stops active-line updates.
     */
    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        setVisibleInTree(isShown());
    }

    /**
     * Always throws; the adapter is fixed at construction.
     */
    @Override
    public void setAdapter(final ListAdapter adapter) {
        throw new UnsupportedOperationException("");
    }

    /**
     * Each convenience setter takes its own params from a new editor and applies at once. Several
     * in a row each take params and each apply, though applyEditor still merges their refreshes.
     */
    public void setItemBackgroundColor(final int color) {
        editAttributes().setItemBackgroundColor(color).apply();
    }

    public void setItemBackgroundDrawable(final Drawable drawable) {
        editAttributes().setItemBackground(drawable).apply();
    }

    public void setItemBackgroundResource(final int resId) {
        editAttributes().setItemBackgroundResource(resId).apply();
    }

    public void setItemPadding(final int left, final int top, final int right, final int bottom) {
        editAttributes().setItemPadding(left, top, right, bottom).apply();
    }

    public void setItemPaddingRelative(final int start, final int top, final int end, final int bottom) {
        editAttributes().setItemPaddingRelative(start, top, end, bottom).apply();
    }

    /**
     * Setters without a script argument change only Lyrics.Script.ORIGINAL; the overloads with a
     * script change that script, and the All variants change every script.
     */
    public void setLineAnimationColor(final int color) {
        editAttributes().setLineAnimationColor(color).apply();
    }

    public void setLineAnimationColor(final ColorStateList color) {
        editAttributes().setLineAnimationColor(color).apply();
    }

    public void setLineAnimationColor(final Lyrics.Script script, final int color) {
        editAttributes().setLineAnimationColor(script, color).apply();
    }

    public void setLineAnimationColor(final Lyrics.Script script, final ColorStateList color) {
        editAttributes().setLineAnimationColor(script, color).apply();
    }

    /**
     * Sets one color on every Lyrics.Script value through a single editor, so all scripts change
     * with one apply.
     */
    public void setLineAnimationColorAll(final int color) {
        editAttributes().setLineAnimationColorAll(color).apply();
    }

    public void setLineAnimationColorAll(final ColorStateList color) {
        editAttributes().setLineAnimationColorAll(color).apply();
    }

    /**
     * Only the original script gets this auto-size range; the editor converts the values with the
     * display metrics it captured.
     */
    public void setLineAutoSizeTextTypeUniformWithConfiguration(
            final int autoSizeMinTextSize, final int autoSizeMaxTextSize,
            final int autoSizeStepGranularity, final int unit) {
        editAttributes()
                .setLineAutoSizeTextTypeUniformWithConfiguration(
                        autoSizeMinTextSize, autoSizeMaxTextSize, autoSizeStepGranularity, unit)
                .apply();
    }

    public void setLineAutoSizeTextTypeUniformWithConfiguration(
            final Lyrics.Script script, final int autoSizeMinTextSize,
            final int autoSizeMaxTextSize, final int autoSizeStepGranularity, final int unit) {
        editAttributes()
                .setLineAutoSizeTextTypeUniformWithConfiguration(
                        script, autoSizeMinTextSize, autoSizeMaxTextSize,
                        autoSizeStepGranularity, unit)
                .apply();
    }

    public void setLineAutoSizeTextTypeUniformWithConfigurationAll(
            final int autoSizeMinTextSize, final int autoSizeMaxTextSize,
            final int autoSizeStepGranularity, final int unit) {
        editAttributes()
                .setLineAutoSizeTextTypeUniformWithConfigurationAll(
                        autoSizeMinTextSize, autoSizeMaxTextSize,
                        autoSizeStepGranularity, unit)
                .apply();
    }

    public void setLineAutoSizeTextTypeUniformWithPresetSizes(
            final Lyrics.Script script, final int[] presetSizes, final int unit) {
        editAttributes()
                .setLineAutoSizeTextTypeUniformWithPresetSizes(
                        script, presetSizes, unit)
                .apply();
    }

    public void setLineAutoSizeTextTypeUniformWithPresetSizes(
            final int[] presetSizes, final int unit) {
        editAttributes()
                .setLineAutoSizeTextTypeUniformWithPresetSizes(presetSizes, unit)
                .apply();
    }

    public void setLineAutoSizeTextTypeUniformWithPresetSizesAll(
            final int[] presetSizes, final int unit) {
        editAttributes()
                .setLineAutoSizeTextTypeUniformWithPresetSizesAll(presetSizes, unit)
                .apply();
    }

    public void setLineAutoSizeTextTypeWithDefaults(final int autoSizeTextType) {
        editAttributes()
                .setLineAutoSizeTextTypeWithDefaults(autoSizeTextType)
                .apply();
    }

    public void setLineAutoSizeTextTypeWithDefaults(
            final Lyrics.Script script, final int autoSizeTextType) {
        editAttributes()
                .setLineAutoSizeTextTypeWithDefaults(script, autoSizeTextType)
                .apply();
    }

    public void setLineAutoSizeTextTypeWithDefaultsAll(final int autoSizeTextType) {
        editAttributes()
                .setLineAutoSizeTextTypeWithDefaultsAll(autoSizeTextType)
                .apply();
    }

    public void setLineBackground(final Drawable background) {
        editAttributes().setLineBackground(background).apply();
    }

    public void setLineBackground(final Lyrics.Script script, final Drawable background) {
        editAttributes().setLineBackground(script, background).apply();
    }

    public void setLineBackgroundAll(final Drawable background) {
        editAttributes().setLineBackgroundAll(background).apply();
    }

    public void setLineBackgroundColor(final int color) {
        editAttributes().setLineBackgroundColor(color).apply();
    }

    public void setLineBackgroundColor(final Lyrics.Script script, final int color) {
        editAttributes().setLineBackgroundColor(script, color).apply();
    }

    public void setLineBackgroundColorAll(final int color) {
        editAttributes().setLineBackgroundColorAll(color).apply();
    }

    public void setLineBackgroundResource(final int resId) {
        editAttributes().setLineBackgroundResource(resId).apply();
    }

    public void setLineBackgroundResource(final Lyrics.Script script, final int resId) {
        editAttributes().setLineBackgroundResource(script, resId).apply();
    }

    public void setLineBackgroundResourceAll(final int resId) {
        editAttributes().setLineBackgroundResourceAll(resId).apply();
    }

    public void setLineBreakStrategy(final int breakStrategy) {
        editAttributes().setLineBreakStrategy(breakStrategy).apply();
    }

    public void setLineBreakStrategy(final Lyrics.Script script, final int breakStrategy) {
        editAttributes().setLineBreakStrategy(script, breakStrategy).apply();
    }

    public void setLineBreakStrategyAll(final int breakStrategy) {
        editAttributes().setLineBreakStrategyAll(breakStrategy).apply();
    }

    public void setLineElegantTextHeight(final Lyrics.Script script, final boolean isMax) {
        editAttributes().setLineElegantTextHeight(script, isMax).apply();
    }

    public void setLineElegantTextHeight(final boolean isMax) {
        editAttributes().setLineElegantTextHeight(isMax).apply();
    }

    public void setLineElegantTextHeightAll(final boolean isMax) {
        editAttributes().setLineElegantTextHeightAll(isMax).apply();
    }

    public void setLineGravity(final int gravity) {
        editAttributes().setLineGravity(gravity).apply();
    }

    public void setLineGravity(final Lyrics.Script script, final int gravity) {
        editAttributes().setLineGravity(script, gravity).apply();
    }

    public void setLineGravityAll(final int gravity) {
        editAttributes().setLineGravityAll(gravity).apply();
    }

    public void setLineIncludeFontPadding(final Lyrics.Script script, final boolean value) {
        editAttributes().setLineIncludeFontPadding(script, value).apply();
    }

    public void setLineIncludeFontPadding(final boolean value) {
        editAttributes().setLineIncludeFontPadding(value).apply();
    }

    public void setLineIncludeFontPaddingAll(final boolean value) {
        editAttributes().setLineIncludeFontPaddingAll(value).apply();
    }

    public void setLineLayoutGravity(final int gravity) {
        editAttributes().setLineLayoutGravity(gravity).apply();
    }

    public void setLineLayoutGravity(final Lyrics.Script script, final int gravity) {
        editAttributes().setLineLayoutGravity(script, gravity).apply();
    }

    public void setLineLayoutGravityAll(final int gravity) {
        editAttributes().setLineLayoutGravityAll(gravity).apply();
    }

    public void setLineLayoutHeight(final int height) {
        editAttributes().setLineLayoutHeight(height).apply();
    }

    public void setLineLayoutHeight(final Lyrics.Script script, final int height) {
        editAttributes().setLineLayoutHeight(script, height).apply();
    }

    public void setLineLayoutHeightAll(final int height) {
        editAttributes().setLineLayoutHeightAll(height).apply();
    }

    /**
     * Absolute margins in left, top, right, bottom order; the Relative variants take start and end
     * instead and need the list still reachable from their editor.
     */
    public void setLineLayoutMargins(
            final int left, final int top, final int right, final int bottom) {
        editAttributes().setLineLayoutMargins(left, top, right, bottom).apply();
    }

    public void setLineLayoutMargins(final Lyrics.Script script,
            final int left, final int top, final int right, final int bottom) {
        editAttributes().setLineLayoutMargins(script, left, top, right, bottom).apply();
    }

    public void setLineLayoutMarginsAll(final int left, final int top, final int right, final int bottom) {
        editAttributes().setLineLayoutMarginsAll(left, top, right, bottom).apply();
    }

    public void setLineLayoutMarginsRelative(
            final int start, final int top, final int end, final int bottom) {
        editAttributes().setLineLayoutMarginsRelative(start, top, end, bottom).apply();
    }

    public void setLineLayoutMarginsRelative(final Lyrics.Script script,
            final int start, final int top, final int end, final int bottom) {
        editAttributes().setLineLayoutMarginsRelative(script, start, top, end, bottom).apply();
    }

    public void setLineLayoutMarginsRelativeAll(
            final int start, final int top, final int end, final int bottom) {
        editAttributes().setLineLayoutMarginsRelativeAll(start, top, end, bottom).apply();
    }

    public void setLineLayoutWidth(final int width) {
        editAttributes().setLineLayoutWidth(width).apply();
    }

    public void setLineLayoutWidth(final Lyrics.Script script, final int width) {
        editAttributes().setLineLayoutWidth(script, width).apply();
    }

    public void setLineLayoutWidthAll(final int width) {
        editAttributes().setLineLayoutWidthAll(width).apply();
    }

    public void setLineLetterSpacing(final float letterSpacing) {
        editAttributes().setLineLetterSpacing(letterSpacing).apply();
    }

    public void setLineLetterSpacing(
            final Lyrics.Script script, final float letterSpacing) {
        editAttributes().setLineLetterSpacing(script, letterSpacing).apply();
    }

    public void setLineLetterSpacingAll(final float letterSpacing) {
        editAttributes().setLineLetterSpacingAll(letterSpacing).apply();
    }

    public void setLinePadding(final int left, final int top, final int right, final int bottom) {
        editAttributes().setLinePadding(left, top, right, bottom).apply();
    }

    public void setLinePadding(final Lyrics.Script script,
            final int left, final int top, final int right, final int bottom) {
        editAttributes().setLinePadding(script, left, top, right, bottom).apply();
    }

    public void setLinePaddingAll(final int left, final int top, final int right, final int bottom) {
        editAttributes().setLinePaddingAll(left, top, right, bottom).apply();
    }

    public void setLinePaddingRelative(
            final int start, final int top, final int end, final int bottom) {
        editAttributes().setLinePaddingRelative(start, top, end, bottom).apply();
    }

    public void setLinePaddingRelative(final Lyrics.Script script,
            final int start, final int top, final int end, final int bottom) {
        editAttributes().setLinePaddingRelative(script, start, top, end, bottom).apply();
    }

    public void setLinePaddingRelativeAll(
            final int start, final int top, final int end, final int bottom) {
        editAttributes().setLinePaddingRelativeAll(start, top, end, bottom).apply();
    }

    public void setLineShadowLayer(
            final float radius, final float dx, final float dy, final int color) {
        editAttributes().setLineShadowLayer(radius, dx, dy, color).apply();
    }

    public void setLineShadowLayer(final Lyrics.Script script,
            final float radius, final float dx, final float dy, final int color) {
        editAttributes().setLineShadowLayer(script, radius, dx, dy, color).apply();
    }

    public void setLineShadowLayerAll(
            final float radius, final float dx, final float dy, final int color) {
        editAttributes().setLineShadowLayerAll(radius, dx, dy, color).apply();
    }

    public void setLineSpacing(final float add, final float multi) {
        editAttributes().setLineSpacing(add, multi).apply();
    }

    public void setLineSpacing(final Lyrics.Script script, final float add, final float multi) {
        editAttributes().setLineSpacing(script, add, multi).apply();
    }

    public void setLineSpacingAll(final float add, final float multi) {
        editAttributes().setLineSpacingAll(add, multi).apply();
    }

    public void setLineTextColor(final int color) {
        editAttributes().setLineTextColor(color).apply();
    }

    public void setLineTextColor(final Lyrics.Script script, final int color) {
        editAttributes().setLineTextColor(script, color).apply();
    }

    public void setLineTextColor(final Lyrics.Script script, final ColorStateList color) {
        editAttributes().setLineTextColor(script, color).apply();
    }

    public void setLineTextColor(final ColorStateList color) {
        editAttributes().setLineTextColor(color).apply();
    }

    public void setLineTextColorAll(final int color) {
        editAttributes().setLineTextColorAll(color).apply();
    }

    public void setLineTextColorAll(final ColorStateList color) {
        editAttributes().setLineTextColorAll(color).apply();
    }

    public void setLineTextScaleX(final float scaleX) {
        editAttributes().setLineTextScaleX(scaleX).apply();
    }

    public void setLineTextScaleX(final Lyrics.Script script, final float scaleX) {
        editAttributes().setLineTextScaleX(script, scaleX).apply();
    }

    public void setLineTextScaleXAll(final float scaleX) {
        editAttributes().setLineTextScaleXAll(scaleX).apply();
    }

    public void setLineTextSize(final float size) {
        editAttributes().setLineTextSize(size).apply();
    }

    /**
     * unit is passed with size to the editor, which converts them using its display metrics; the
     * one-argument form passes no unit.
     */
    public void setLineTextSize(final int unit, final float size) {
        editAttributes().setLineTextSize(unit, size).apply();
    }

    public void setLineTextSize(final Lyrics.Script script, final float size) {
        editAttributes().setLineTextSize(script, size).apply();
    }

    public void setLineTextSize(final Lyrics.Script script, final int unit, final float size) {
        editAttributes().setLineTextSize(script, unit, size).apply();
    }

    public void setLineTextSizeAll(final float size) {
        editAttributes().setLineTextSizeAll(size).apply();
    }

    public void setLineTextSizeAll(final int unit, final float size) {
        editAttributes().setLineTextSizeAll(unit, size).apply();
    }

    public void setLineTypeface(final Typeface typeface) {
        editAttributes().setLineTypeface(typeface).apply();
    }

    public void setLineTypeface(final Typeface typeface, final int style) {
        editAttributes().setLineTypeface(typeface, style).apply();
    }

    public void setLineTypeface(final Lyrics.Script script, final Typeface typeface) {
        editAttributes().setLineTypeface(script, typeface).apply();
    }

    public void setLineTypeface(
            final Lyrics.Script script, final Typeface typeface, final int style) {
        editAttributes().setLineTypeface(script, typeface, style).apply();
    }

    public void setLineTypefaceAll(final Typeface typeface) {
        editAttributes().setLineTypefaceAll(typeface).apply();
    }

    public void setLineTypefaceAll(final Typeface typeface, final int style) {
        editAttributes().setLineTypefaceAll(typeface, style).apply();
    }

    @Override
    public void setOnScrollListener(final OnScrollListener listener) {
        super.setOnScrollListener(listener);
    }

    /**
     * Passing the instance already set does nothing. Otherwise both observers leave the previous
     * instance, the adapter takes the new one, and subscriptions are made against it according to
     * the current attached and shown flags.
     */
    public void setValvotia(final Valvotia valvotia) {
        final Valvotia previousValvotia = adapter.getValvotia();
        if (previousValvotia != valvotia) {
            if (previousValvotia != null) {
                // The old instance loses both observers before the switch, so its later events no
                // longer reach this view.
                previousValvotia.getLyricsObservable().unregisterObserver(lyricsObserver);
                previousValvotia.getAnimationControl().
                        getActiveLineObservable().unregisterObserver(activeLineObserver);
            }
            // The adapter is updated before updateSubscriptions, which reads the instance back
            // from it.
            adapter.setValvotia(valvotia);
            // With a null Valvotia, this call returns early and leaves the view with no
            // subscriptions.
            updateSubscriptions();
        }
    }

    /**
     * Passes the scripts to the adapter as given; an empty call passes an empty array.
     */
    public void showScripts(final Lyrics.Script... scripts) {
        adapter.setScripts(scripts);
    }

    /**
     * Queued messages hold the handler, and the handler holds the list only weakly, so a pending
     * refresh does not keep a discarded list in memory.
     */
    private static final class RefreshHandler extends Handler {

        /**
         * The what code of the only message this handler acts on; any other code falls through to
         * the default case.
         */
        private static final int MSG_REFRESH = 12345;

        private final WeakReference<LyricsListView> view;

        RefreshHandler(final LyricsListView view) {
            this.view = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(final Message msg) {
            final LyricsListView listView;
            switch (msg.what) {
                case MSG_REFRESH:
                    // The list may have been collected between send and delivery; the message is
                    // then dropped.
                    listView = view.get();
                    if (listView != null) {
                        listView.refreshChildViews();
                    }
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Receives new lyrics from the Valvotia instance while the list is attached, whether or not it
     * is shown.
     */
    private static final class LyricsObserver implements Valvotia.Observer<Lyrics> {

        private final WeakReference<LyricsListView> view;

        LyricsObserver(final LyricsListView view) {
            this.view = new WeakReference<>(view);
        }

        @Override
        public void onChanged(final Lyrics lyrics) {
            final LyricsListView listView = view.get();
            if (listView != null) {
                // New lyrics clear the manual-scroll flag and move to the top before the adapter
                // gets the data, so following resumes from the start of the new song.
                listView.scrolledByUser = false;
                listView.setSelection(0);
                listView.adapter.setLyrics(lyrics);
            }
        }

    }

    /**
     * Receives active-line changes only while the list is attached and shown, and turns each
     * change into a scroll.
     */
    private static final class ActiveLineObserver implements Valvotia.Observer<Integer> {

        /**
         * The weak reference lets a Valvotia instance that outlives the view drop it. Callbacks
         * after collection do nothing.
         */
        final WeakReference<LyricsListView> view;

        ActiveLineObserver(final LyricsListView view) {
            this.view = new WeakReference<>(view);
        }

        @Override
        public void onChanged(final Integer line) {
            final LyricsListView listView = view.get();
            if (listView != null) {
                // A null line becomes -1, the same value used for no active line.
                final int value = (line != null) ? line : -1;
                Logger2.debug("active line changed from %d to %d",
                        Logger2.packArgs(listView.activeLine, value));

                // Example: a change from 3 to 4 stores 4 and scrolls smoothly at once. A change
                // from -1 to 0, or an update of 4 when the line is already 4, takes the posted
                // path and jumps without animation.
                if (listView.activeLine != value && listView.activeLine != -1) {
                    listView.activeLine = value;
                    listView.scrollToActiveLine(true);
                } else {
                    // On this path the value is stored inside the posted task, so activeLine
                    // changes only when that task runs.
                    listView.post(new Runnable() {

                        @Override
                        public void run() {
                            listView.activeLine = value;
                            listView.scrollToActiveLine(false);
                        }

                    });
                }

            }
        }

    }

    /**
     * Collects styling changes on a params object from the adapter's copyParams and applies them
     * together. Setters return the editor for chaining and write to params without a script
     * argument into Lyrics.Script.ORIGINAL; All variants loop over every Lyrics.Script value.
     */
    public static final class AttributesEditor {

        private final WeakReference<LyricsListView> view;
        private final ScriptViewStyles attributes;
        /**
         * Taken once at creation; it converts all units and sizes in this editor's setters.
         */
        private final DisplayMetrics metrics;

        private AttributesEditor(final LyricsListView view) {
            this.view = new WeakReference<>(view);
            // Edits go into this object and reach the live params only when apply calls
            // applyEditor.
            this.attributes = view.adapter.copyParams();
            this.metrics = view.getResources().getDisplayMetrics();
        }

        /**
         * Does nothing if the list has been collected. apply can run more than once; each call
         * passes the editor's current values to applyEditor and queues a refresh.
         */
        public void apply() {
            final LyricsListView listView = view.get();
            if (listView != null) {
                listView.applyEditor(this);
            }
        }

        public AttributesEditor setItemBackground(final Drawable background) {
            attributes.setItemBackground(background);
            return this;
        }

        public AttributesEditor setItemBackgroundColor(final int color) {
            attributes.setItemBackgroundColor(color);
            return this;
        }

        /**
         * Resource setters need the list's context to load the drawable; if the list is gone, the
         * call changes nothing and still returns the editor.
         */
        public AttributesEditor setItemBackgroundResource(final int resId) {
            final LyricsListView listView = view.get();
            if (listView != null) {
                final Context context = listView.getContext();
                if (context != null) {
                    attributes.setItemBackgroundResource(resId, context);
                }
            }
            return this;
        }

        public AttributesEditor setItemPadding(
                final int left, final int top, final int right, final int bottom) {
            attributes.setItemPadding(left, top, right, bottom);
            return this;
        }

        /**
         * Relative padding is passed to the params together with the list, so it is skipped when
         * the list has been collected.
         */
        public AttributesEditor setItemPaddingRelative(
                final int start, final int top, final int end, final int bottom) {
            final LyricsListView listView = view.get();
            if (listView != null) {
                attributes.setItemPaddingRelative(start, top, end, bottom, listView);
            }
            return this;
        }

        public AttributesEditor setLineAnimationColor(final int color) {
            attributes.setLineAnimationColor(Lyrics.Script.ORIGINAL, color);
            return this;
        }

        public AttributesEditor setLineAnimationColor(final ColorStateList color) {
            attributes.setLineAnimationColor(Lyrics.Script.ORIGINAL, color);
            return this;
        }

        public AttributesEditor setLineAnimationColor(
                final Lyrics.Script script, final int color) {
            attributes.setLineAnimationColor(script, color);
            return this;
        }

        public AttributesEditor setLineAnimationColor(
                final Lyrics.Script script, final ColorStateList color) {
            attributes.setLineAnimationColor(script, color);
            return this;
        }

        /**
         * Loops over every Lyrics.Script value, so one color goes to all scripts.
         */
        public AttributesEditor setLineAnimationColorAll(final int color) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineAnimationColor(script, color);
            }
            return this;
        }

        public AttributesEditor setLineAnimationColorAll(final ColorStateList color) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineAnimationColor(script, color);
            }
            return this;
        }

        public AttributesEditor setLineAutoSizeTextTypeUniformWithConfiguration(
                final int autoSizeMinTextSize, final int autoSizeMaxTextSize,
                final int autoSizeStepGranularity, final int unit) {
            // The range and unit go to the params along with the metrics captured when the editor
            // was created.
            attributes.setLineAutoSizeRange(
                    Lyrics.Script.ORIGINAL, autoSizeMinTextSize, autoSizeMaxTextSize,
                    autoSizeStepGranularity, unit, metrics);
            return this;
        }

        public AttributesEditor setLineAutoSizeTextTypeUniformWithConfiguration(
                final Lyrics.Script script, final int autoSizeMinTextSize,
                final int autoSizeMaxTextSize, final int autoSizeStepGranularity, final int unit) {
            attributes.setLineAutoSizeRange(
                    script, autoSizeMinTextSize, autoSizeMaxTextSize,
                    autoSizeStepGranularity, unit, metrics);
            return this;
        }

        public AttributesEditor setLineAutoSizeTextTypeUniformWithConfigurationAll(
                final int autoSizeMinTextSize, final int autoSizeMaxTextSize,
                final int autoSizeStepGranularity, final int unit) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineAutoSizeRange(
                        script, autoSizeMinTextSize, autoSizeMaxTextSize,
                        autoSizeStepGranularity, unit, metrics);
            }
            return this;
        }

        public AttributesEditor setLineAutoSizeTextTypeUniformWithPresetSizes(
                final Lyrics.Script script, final int[] presetSizes, final int unit) {
            // The preset array and unit go to the params as given, with the captured metrics.
            attributes.setLineAutoSizePresetSizes(script, presetSizes, unit, metrics);
            return this;
        }

        public AttributesEditor setLineAutoSizeTextTypeUniformWithPresetSizes(
                final int[] presetSizes, final int unit) {
            attributes.setLineAutoSizePresetSizes(Lyrics.Script.ORIGINAL, presetSizes, unit, metrics);
            return this;
        }

        public AttributesEditor setLineAutoSizeTextTypeUniformWithPresetSizesAll(
                final int[] presetSizes, final int unit) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineAutoSizePresetSizes(script, presetSizes, unit, metrics);
            }
            return this;
        }

        public AttributesEditor setLineAutoSizeTextTypeWithDefaults(final int autoSizeTextType) {
            // The mode is set for the original script only, converted with the captured metrics.
            attributes.setLineAutoSizeMode(Lyrics.Script.ORIGINAL, autoSizeTextType, metrics);
            return this;
        }

        public AttributesEditor setLineAutoSizeTextTypeWithDefaults(
                final Lyrics.Script script, final int autoSizeTextType) {
            attributes.setLineAutoSizeMode(script, autoSizeTextType, metrics);
            return this;
        }

        public AttributesEditor setLineAutoSizeTextTypeWithDefaultsAll(
                final int autoSizeTextType) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineAutoSizeMode(script, autoSizeTextType, metrics);
            }
            return this;
        }

        public AttributesEditor setLineBackground(final Drawable background) {
            attributes.setLineBackground(Lyrics.Script.ORIGINAL, background);
            return this;
        }

        public AttributesEditor setLineBackground(
                final Lyrics.Script script, final Drawable background) {
            attributes.setLineBackground(script, background);
            return this;
        }

        public AttributesEditor setLineBackgroundAll(final Drawable background) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineBackground(script, background);
            }
            return this;
        }

        public AttributesEditor setLineBackgroundColor(final int color) {
            attributes.setLineBackgroundColor(Lyrics.Script.ORIGINAL, color);
            return this;
        }

        public AttributesEditor setLineBackgroundColor(
                final Lyrics.Script script, final int color) {
            attributes.setLineBackgroundColor(script, color);
            return this;
        }

        public AttributesEditor setLineBackgroundColorAll(final int color) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineBackgroundColor(script, color);
            }
            return this;
        }

        public AttributesEditor setLineBackgroundResource(final int resId) {
            final LyricsListView listView = view.get();
            if (listView != null) {
                final Context context = listView.getContext();
                if (context != null) {
                    attributes.setLineBackgroundResource(Lyrics.Script.ORIGINAL, resId, context);
                }
            }
            return this;
        }

        public AttributesEditor setLineBackgroundResource(
                final Lyrics.Script script, final int resId) {
            final LyricsListView listView = view.get();
            if (listView != null) {
                final Context context = listView.getContext();
                if (context != null) {
                    attributes.setLineBackgroundResource(script, resId, context);
                }
            }
            return this;
        }

        /**
         * The context is looked up once and reused for each script; if the list is gone, no script
         * changes.
         */
        public AttributesEditor setLineBackgroundResourceAll(final int resId) {
            final LyricsListView listView = view.get();
            if (listView != null) {
                final Context context = listView.getContext();
                if (context != null) {
                    for (final Lyrics.Script script : Lyrics.Script.values()) {
                        attributes.setLineBackgroundResource(script, resId, context);
                    }
                }
            }
            return this;
        }

        public AttributesEditor setLineBreakStrategy(final int breakStrategy) {
            attributes.setLineBreakStrategy(Lyrics.Script.ORIGINAL, breakStrategy);
            return this;
        }

        public AttributesEditor setLineBreakStrategy(
                final Lyrics.Script script, final int breakStrategy) {
            attributes.setLineBreakStrategy(script, breakStrategy);
            return this;
        }

        public AttributesEditor setLineBreakStrategyAll(final int breakStrategy) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineBreakStrategy(script, breakStrategy);
            }
            return this;
        }

        public AttributesEditor setLineElegantTextHeight(
                final Lyrics.Script script, final boolean isMax) {
            attributes.setLineElegantTextHeight(script, isMax);
            return this;
        }

        public AttributesEditor setLineElegantTextHeight(final boolean isMax) {
            attributes.setLineElegantTextHeight(Lyrics.Script.ORIGINAL, isMax);
            return this;
        }

        public AttributesEditor setLineElegantTextHeightAll(final boolean isMax) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineElegantTextHeight(script, isMax);
            }
            return this;
        }

        public AttributesEditor setLineGravity(final int gravity) {
            attributes.setLineGravity(Lyrics.Script.ORIGINAL, gravity);
            return this;
        }

        public AttributesEditor setLineGravity(final Lyrics.Script script, final int gravity) {
            attributes.setLineGravity(script, gravity);
            return this;
        }

        public AttributesEditor setLineGravityAll(final int gravity) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineGravity(script, gravity);
            }
            return this;
        }

        public AttributesEditor setLineIncludeFontPadding(
                final Lyrics.Script script, final boolean value) {
            attributes.setLineIncludeFontPadding(script, value);
            return this;
        }

        public AttributesEditor setLineIncludeFontPadding(final boolean value) {
            attributes.setLineIncludeFontPadding(Lyrics.Script.ORIGINAL, value);
            return this;
        }

        public AttributesEditor setLineIncludeFontPaddingAll(final boolean value) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineIncludeFontPadding(script, value);
            }
            return this;
        }

        public AttributesEditor setLineLayoutGravity(final int gravity) {
            attributes.setLineLayoutGravity(Lyrics.Script.ORIGINAL, gravity);
            return this;
        }

        public AttributesEditor setLineLayoutGravity(
                final Lyrics.Script script, final int gravity) {
            attributes.setLineLayoutGravity(script, gravity);
            return this;
        }

        public AttributesEditor setLineLayoutGravityAll(final int gravity) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineLayoutGravity(script, gravity);
            }
            return this;
        }

        public AttributesEditor setLineLayoutHeight(final int height) {
            attributes.setLineLayoutHeight(Lyrics.Script.ORIGINAL, height);
            return this;
        }

        public AttributesEditor setLineLayoutHeight(
                final Lyrics.Script script, final int height) {
            attributes.setLineLayoutHeight(script, height);
            return this;
        }

        public AttributesEditor setLineLayoutHeightAll(final int height) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineLayoutHeight(script, height);
            }
            return this;
        }

        public AttributesEditor setLineLayoutMargins(
                final int left, final int top, final int right, final int bottom) {
            attributes.setLineLayoutMargins(Lyrics.Script.ORIGINAL, left, top, right, bottom);
            return this;
        }

        public AttributesEditor setLineLayoutMargins(final Lyrics.Script script,
                final int left, final int top, final int right, final int bottom) {
            attributes.setLineLayoutMargins(script, left, top, right, bottom);
            return this;
        }

        public AttributesEditor setLineLayoutMarginsAll(
                final int left, final int top, final int right, final int bottom) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineLayoutMargins(script, left, top, right, bottom);
            }
            return this;
        }

        public AttributesEditor setLineLayoutMarginsRelative(
                final int start, final int top, final int end, final int bottom) {
            // Relative margins need the list itself, so the call changes nothing when the list has
            // been collected.
            final LyricsListView listView = view.get();
            if (listView != null) {
                attributes.setLineLayoutMarginsRelative(
                        Lyrics.Script.ORIGINAL, start, top, end, bottom, listView);
            }
            return this;
        }

        public AttributesEditor setLineLayoutMarginsRelative(final Lyrics.Script script,
                final int start, final int top, final int end, final int bottom) {
            final LyricsListView listView = view.get();
            if (listView != null) {
                attributes.setLineLayoutMarginsRelative(script, start, top, end, bottom, listView);
            }
            return this;
        }

        public AttributesEditor setLineLayoutMarginsRelativeAll(
                final int start, final int top, final int end, final int bottom) {
            final LyricsListView listView = view.get();
            if (listView != null) {
                for (final Lyrics.Script script : Lyrics.Script.values()) {
                    attributes.setLineLayoutMarginsRelative(script, start, top, end, bottom, listView);
                }
            }
            return this;
        }

        public AttributesEditor setLineLayoutWidth(final int width) {
            attributes.setLineLayoutWidth(Lyrics.Script.ORIGINAL, width);
            return this;
        }

        public AttributesEditor setLineLayoutWidth(final Lyrics.Script script, final int width) {
            attributes.setLineLayoutWidth(script, width);
            return this;
        }

        public AttributesEditor setLineLayoutWidthAll(final int width) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineLayoutWidth(script, width);
            }
            return this;
        }

        public AttributesEditor setLineLetterSpacing(final float letterSpacing) {
            attributes.setLineLetterSpacing(Lyrics.Script.ORIGINAL, letterSpacing);
            return this;
        }

        public AttributesEditor setLineLetterSpacing(
                final Lyrics.Script script, final float letterSpacing) {
            attributes.setLineLetterSpacing(script, letterSpacing);
            return this;
        }

        public AttributesEditor setLineLetterSpacingAll(final float letterSpacing) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineLetterSpacing(script, letterSpacing);
            }
            return this;
        }

        public AttributesEditor setLinePadding(
                final int left, final int top, final int right, final int bottom) {
            attributes.setLinePadding(Lyrics.Script.ORIGINAL, left, top, right, bottom);
            return this;
        }

        public AttributesEditor setLinePadding(final Lyrics.Script script,
                final int left, final int top, final int right, final int bottom) {
            attributes.setLinePadding(script, left, top, right, bottom);
            return this;
        }

        public AttributesEditor setLinePaddingAll(
                final int left, final int top, final int right, final int bottom) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLinePadding(script, left, top, right, bottom);
            }
            return this;
        }

        public AttributesEditor setLinePaddingRelative(
                final int start, final int top, final int end, final int bottom) {
            final LyricsListView listView = view.get();
            if (listView != null) {
                attributes.setLinePaddingRelative(
                        Lyrics.Script.ORIGINAL, start, top, end, bottom, listView);
            }
            return this;
        }

        public AttributesEditor setLinePaddingRelative(
                final Lyrics.Script script,
                final int start, final int top, final int end, final int bottom) {
            final LyricsListView listView = view.get();
            if (listView != null) {
                attributes.setLinePaddingRelative(script, start, top, end, bottom, listView);
            }
            return this;
        }

        public AttributesEditor setLinePaddingRelativeAll(
                final int start, final int top, final int end, final int bottom) {
            // Here the weak reference is read once per script, inside the loop, rather than once
            // per call.
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                final LyricsListView listView = view.get();
                if (listView != null) {
                    attributes.setLinePaddingRelative(script, start, top, end, bottom, listView);
                }
            }
            return this;
        }

        public AttributesEditor setLineShadowLayer(
                final float radius, final float dx, final float dy, final int color) {
            attributes.setLineShadow(Lyrics.Script.ORIGINAL, radius, dx, dy, color);
            return this;
        }

        public AttributesEditor setLineShadowLayer(
                final Lyrics.Script script, final float radius, final float dx, final float dy, final int color) {
            attributes.setLineShadow(script, radius, dx, dy, color);
            return this;
        }

        public AttributesEditor setLineShadowLayerAll(
                final float radius, final float dx, final float dy, final int color) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineShadow(script, radius, dx, dy, color);
            }
            return this;
        }

        public AttributesEditor setLineSpacing(final float add, final float multi) {
            attributes.setLineSpacing(Lyrics.Script.ORIGINAL, add, multi);
            return this;
        }

        public AttributesEditor setLineSpacing(
                final Lyrics.Script script, final float add, final float multi) {
            attributes.setLineSpacing(script, add, multi);
            return this;
        }

        public AttributesEditor setLineSpacingAll(final float add, final float multi) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineSpacing(script, add, multi);
            }
            return this;
        }

        public AttributesEditor setLineTextColor(final int color) {
            attributes.setLineTextColor(Lyrics.Script.ORIGINAL, color);
            return this;
        }

        public AttributesEditor setLineTextColor(final ColorStateList color) {
            attributes.setLineTextColor(Lyrics.Script.ORIGINAL, color);
            return this;
        }

        public AttributesEditor setLineTextColor(final Lyrics.Script script, final int color) {
            attributes.setLineTextColor(script, color);
            return this;
        }

        public AttributesEditor setLineTextColor(
                final Lyrics.Script script, final ColorStateList color) {
            attributes.setLineTextColor(script, color);
            return this;
        }

        public AttributesEditor setLineTextColorAll(final int color) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineTextColor(script, color);
            }
            return this;
        }

        public AttributesEditor setLineTextColorAll(final ColorStateList color) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineTextColor(script, color);
            }
            return this;
        }

        public AttributesEditor setLineTextScaleX(final float scaleX) {
            attributes.setLineTextScaleX(Lyrics.Script.ORIGINAL, scaleX);
            return this;
        }

        public AttributesEditor setLineTextScaleX(final Lyrics.Script script, final float scaleX) {
            attributes.setLineTextScaleX(script, scaleX);
            return this;
        }

        public AttributesEditor setLineTextScaleXAll(final float scaleX) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineTextScaleX(script, scaleX);
            }
            return this;
        }

        public AttributesEditor setLineTextSize(final float size) {
            // Without a unit the size is passed with the metrics alone.
            attributes.setLineTextSize(Lyrics.Script.ORIGINAL, size, metrics);
            return this;
        }

        public AttributesEditor setLineTextSize(final int unit, final float size) {
            attributes.setLineTextSize(Lyrics.Script.ORIGINAL, unit, size, metrics);
            return this;
        }

        public AttributesEditor setLineTextSize(final Lyrics.Script script, final float size) {
            attributes.setLineTextSize(script, size, metrics);
            return this;
        }

        public AttributesEditor setLineTextSize(
                final Lyrics.Script script, final int unit, final float size) {
            attributes.setLineTextSize(script, unit, size, metrics);
            return this;
        }

        public AttributesEditor setLineTextSizeAll(final float size) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineTextSize(script, size, metrics);
            }
            return this;
        }

        public AttributesEditor setLineTextSizeAll(final int unit, final float size) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineTextSize(script, unit, size, metrics);
            }
            return this;
        }

        public AttributesEditor setLineTypeface(final Typeface typeface) {
            attributes.setLineTypeface(Lyrics.Script.ORIGINAL, typeface);
            return this;
        }

        public AttributesEditor setLineTypeface(final Typeface typeface, final int style) {
            // style is passed with the typeface to the params.
            attributes.setLineTypeface(Lyrics.Script.ORIGINAL, typeface, style);
            return this;
        }

        public AttributesEditor setLineTypeface(
                final Lyrics.Script script, final Typeface typeface) {
            attributes.setLineTypeface(script, typeface);
            return this;
        }

        public AttributesEditor setLineTypeface(
                final Lyrics.Script script, final Typeface typeface, final int style) {
            attributes.setLineTypeface(script, typeface, style);
            return this;
        }

        public AttributesEditor setLineTypefaceAll(final Typeface typeface) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineTypeface(script, typeface);
            }
            return this;
        }

        public AttributesEditor setLineTypefaceAll(final Typeface typeface, final int style) {
            for (final Lyrics.Script script : Lyrics.Script.values()) {
                attributes.setLineTypeface(script, typeface, style);
            }
            return this;
        }

    }

}
