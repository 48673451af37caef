/*
 * Declares how lyric animation is driven by a media player: an observable index of the active
 * line, a display type overall or per script, the player control, a position offset, and start and
 * stop.
 */
package com.valvotia.android.sdk;

import android.widget.MediaController;

public interface AnimationControl {
    Valvotia.Observable<Integer> getActiveLineObservable();

    Lyrics.Type getAnimateAs();

    Lyrics.Type getAnimateAs(Lyrics.Script script);

    MediaController.MediaPlayerControl getMediaPlayerControl();

    int getPositionOffset();

    boolean isPlaying();

    void setAnimateAs(Lyrics.Script script, Lyrics.Type type);

    void setAnimateAs(Lyrics.Type type);

    void setMediaPlayerControl(MediaController.MediaPlayerControl mediaPlayerControl);

    void setPositionOffset(int i);

    void start();

    void stop();

    public static final int MIN_POSITION = -1;

    /**
     * NO_ACTIVE_LINE and MIN_POSITION are both -1, so the value alone does not say which of the
     * two a caller meant.
     */
    public static final int NO_ACTIVE_LINE = -1;
}
