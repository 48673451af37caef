/*
 * BaseAdapter that turns each lyrics line into a vertical LinearLayout tagged "lyrics_view_item",
 * holding one LyricsLineView per visible script. enabledScripts holds the chosen script order, and
 * visibleScripts holds the subset the current lyrics has; setLyrics, setText, setTextLines and
 * setScripts recompute it and call notifyDataSetChanged. getView reshapes a reused container to
 * that script count and binds each line's script, index and the shared ScriptViewStyles.
 * bindContainer and notifyAttached revisit containers that are already built.
 */
package com.valvotia.android.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Adapte les lignes au sein du view.
 */
final class LyricsAdapter extends BaseAdapter {
    private final ScriptViewStyles params;

    private Valvotia valvotia;

    private Lyrics lyrics;
    private boolean plainText = false;

    private boolean showScriptMap = false;

    /**
     * Number of Lyrics.Script constants; setScripts keeps at most this many entries.
     */
    private final int scriptCount;

    private final List<Lyrics.Script> enabledScripts;

    private final List<Lyrics.Script> visibleScripts;

    LyricsAdapter() {
        this.params = new ScriptViewStyles(LinearLayout.LayoutParams.class);

        this.scriptCount = Lyrics.Script.values().length;

        this.enabledScripts = new ArrayList<Lyrics.Script>(this.scriptCount);
        enabledScripts.addAll(Lyrics.getScriptOrder());

        this.visibleScripts = new ArrayList<Lyrics.Script>(scriptCount);
        // ORIGINAL stays only until the first refresh; while no lyrics are set, getCount returns
        // 0.
        visibleScripts.add(Lyrics.Script.ORIGINAL);
    }

    private static ViewGroup createLineContainer(final Context context) {
        LinearLayout lineContainer = new LinearLayout(context);
        lineContainer.setOrientation(LinearLayout.VERTICAL);
        lineContainer.setTag("lyrics_view_item");
        return lineContainer;
    }

    private static LyricsLineView createLine(final Context context) {
        return new LyricsLineView(context);
    }

    private static ViewGroup.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Keeps the order of enabledScripts and drops scripts the lyrics lacks; with no lyrics the
     * list ends up empty.
     */
    private void refreshVisibleScripts() {
        visibleScripts.clear();
        for (int i = 0, n = enabledScripts.size(); i < n; i++) {
            Lyrics.Script script = enabledScripts.get(i);
            if (lyrics != null && lyrics.hasScript(script)) {
                visibleScripts.add(script);
            }
        }
    }

    /**
     * 子要素に設定されたスタイルを返す。
     */
    ScriptViewStyles getParams() {
        return params;
    }

    /**
     * appliquer les paramètres actuels à ces enfants.
     */
    void bindContainer(final View viewItem) {
        // The tag check limits this to containers made by createLineContainer; it refreshes
        // Valvotia and styles without changing any line's script or index.
        if (viewItem instanceof ViewGroup
                && ObjectUtils.equal(viewItem.getTag(), "lyrics_view_item")) {
            ViewGroup lineContainer = (ViewGroup) viewItem;
            for (int i = 0, n = lineContainer.getChildCount(); i < n; i++) {
                View child = lineContainer.getChildAt(i);
                if (child instanceof LyricsLineView) {
                    LyricsLineView lineView = (LyricsLineView) child;

                    lineView.setValvotia(valvotia);
                    params.applyToLine(lineView);
                }
            }
            params.applyTo(lineContainer);
        }
    }

    /**
     * Définit les paroles actuelles.
     * @param lyrics
     */
    void setLyrics(Lyrics lyrics) {
        // Compared by reference, so passing the same object again does nothing; a new object also
        // leaves plain-text mode.
        if (this.lyrics != lyrics) {
            this.lyrics = lyrics;
            this.plainText = false;
            refreshVisibleScripts();
            notifyDataSetChanged();
        }
    }

    /**
     * 現在設定されている {@link Valvotia} オブジェクトを返す。
     */
    Valvotia getValvotia() {
        return valvotia;
    }

    void setValvotia(final Valvotia valvotia) {
        this.valvotia = valvotia;
    }

    /**
     * 子要素の {@link LyricsLineView} に親へのアタッチを通知する。
     */
    void notifyAttached(final View viewItem) {
        if (viewItem instanceof ViewGroup
                && ObjectUtils.equal(viewItem.getTag(), "lyrics_view_item")) {
            ViewGroup parent = (ViewGroup) viewItem;
            for (int i = 0, n = parent.getChildCount(); i < n; i++) {
                View child = parent.getChildAt(i);
                if (child instanceof LyricsLineView) {
                    LyricsLineView lineView = (LyricsLineView) child;

                    lineView.onAttachedToParent();
                }
            }
        }
    }

    /**
     * Wraps the text in a TEXT-type KaraokeText with an empty list and builds Lyrics through a
     * Song, setting plain-text mode so getView hands this object to each line view; null clears
     * the lyrics. Unlike setLyrics, it always notifies.
     */
    void setText(CharSequence text) {
        if (text != null) {
            int type = Lyrics.Type.TEXT.value;
            final KaraokeText lines = new KaraokeText(type, text.toString(), Collections.emptyList());
            lyrics = Lyrics.fromSong(new Song.Builder().setLyricsType(String.valueOf(type))
                    .setLyrics(lines).build());
            plainText = true;
        } else {
            plainText = false;
            lyrics = null;
        }
        refreshVisibleScripts();
        notifyDataSetChanged();
    }

    void setScripts(final Lyrics.Script... scripts) {
        boolean changed = false;
        // An empty argument clears all scripts, so every container is built with no line views.
        if (scripts.length == 0) {
            enabledScripts.clear();
            changed = true;
        } else {
            // Counts as changed on a different length or any position holding a different script,
            // so the same scripts in another order are a change.
            if (enabledScripts.size() != scripts.length) {
                changed = true;
            } else {
                for (int i = 0; i < scripts.length; i++) {
                    if (enabledScripts.get(i) != scripts[i]) {
                        changed = true;
                        break;
                    }
                }
            }

            if (changed) {
                Lyrics.Script[] newScripts;
                // Input longer than the number of script constants is cut to that many leading
                // entries; duplicates are kept as given.
                if (scripts.length > scriptCount) {
                    newScripts = new Lyrics.Script[scriptCount];
                    System.arraycopy(scripts, 0, newScripts, 0, scriptCount);
                } else {
                    newScripts = new Lyrics.Script[scripts.length];
                    System.arraycopy(scripts, 0, newScripts, 0, scripts.length);
                }
                enabledScripts.clear();
                for (int i = 0; i < newScripts.length; i++) {
                    enabledScripts.add(newScripts[i]);
                }
            }
        }

        if (changed) {
            refreshVisibleScripts();
            notifyDataSetChanged();
        }
    }

    /**
     * Joins the lines with '\n' and no trailing newline, e.g. {"a", "b"} becomes "a\nb"; an empty
     * array gives an empty string, which still builds lyrics, while null clears them.
     */
    void setTextLines(final CharSequence[] lines) {
        final String text;
        if (lines != null) {
            final StringBuilder data = new StringBuilder();
            final int count = lines.length;
            for (int i = 0; i < count; i++) {
                data.append(lines[i]);
                if (i < count - 1) {
                    data.append('\n');
                }
            }
            text = data.toString();
        } else {
            text = null;
        }
        setText(text);
    }

    /**
     * 現在設定されている {@link Lyrics} オブジェクトを返す。
     */
    Lyrics getLyrics() {
        return lyrics;
    }

    /**
     * 現在のスタイルパラメータをコピーして返す。
     */
    ScriptViewStyles copyParams() {
        ScriptViewStyles copied = new ScriptViewStyles(LinearLayout.LayoutParams.class);
        copied.copyFrom(this.params);
        return copied;
    }

    @Override
    public int getCount() {
        return lyrics == null ? 0 : lyrics.getNumberOfLines();
    }

    @Override
    public Object getItem(int position) {
        // In script-map mode the item is an EnumMap from each script the lyrics provides to its
        // entry at this position; otherwise, or when out of range, the position itself is
        // returned.
        if (showScriptMap) {
            if (lyrics == null || position < 0 || position >= lyrics.getNumberOfLines()) {
                return position;
            }

            final Map<Lyrics.Script, Object> lines = new EnumMap<Lyrics.Script, Object>(
                    Lyrics.Script.class);
            for (Lyrics.Script script : Lyrics.Script.values()) {
                Lyrics.ScriptLines scriptLines = lyrics.getLines(script);
                if (scriptLines != null) {
                    lines.put(script, scriptLines.lines[position]);
                }
            }
            return lines;
        } else {
            return position;
        }
    }

    @Override
    public long getItemId(int position) {
        // -1 while no lyrics are set; otherwise the position doubles as the id.
        return lyrics == null ? -1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        ViewGroup lineContainer;
        // Any ViewGroup convertView is reused; its children are then trimmed from the end or added
        // until their count equals the number of visible scripts.
        if (convertView instanceof ViewGroup) {
            lineContainer = (ViewGroup) convertView;
        } else {
            lineContainer = createLineContainer(context);
        }

        int visibles = visibleScripts.size();
        int children = lineContainer.getChildCount();
        if (children > visibles) {
            for (int i = children; i > visibles; i--) {
                lineContainer.removeViewAt(i - 1);
            }
        } else if (children < visibles) {
            for (int i = children; i < visibles; i++) {
                lineContainer.addView(createLine(context), i - 1, createLayoutParams());
            }
        }

        // Each child is cast to LyricsLineView, and child i gets visibleScripts.get(i), which
        // relies on the container holding only line views, one per visible script. Only in
        // plain-text mode are the lyrics pushed into each line.
        for (int i = 0, n = lineContainer.getChildCount(); i < n; i++) {
            LyricsLineView lineView = (LyricsLineView) lineContainer.getChildAt(i);

            lineView.setValvotia(valvotia);
            lineView.setScript(visibleScripts.get(i));
            params.applyToLine(lineView);

            if (plainText) {
                lineView.setLyrics(lyrics);
            }

            lineView.setIndex(position);
        }
        // Container-level styles are applied after every line is bound.
        params.applyTo(lineContainer);

        return lineContainer;
    }
}
