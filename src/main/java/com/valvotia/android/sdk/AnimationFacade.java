/*
 * Drives lyric animation timing from a MediaPlayerControl. The facade forwards every
 * AnimationControl call to a Choreographer-based driver, which it creates and attaches to the
 * SDK's lyrics observable in its constructor. The driver keeps the shared state: media control,
 * lyrics, offset, paused flag and per-script animation types. While it is not paused and has both
 * a player and lyrics, it repeatedly publishes an AnimationState with an interpolated playback
 * position. It also recomputes the active line index, in each case only while that observable has
 * observers. Setters called off the main thread are posted to the main thread rather than applied
 * in place.
 */
package com.valvotia.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Choreographer;
import android.view.Choreographer.FrameCallback;
import android.widget.MediaController.MediaPlayerControl;

import com.valvotia.android.sdk.Lyrics.Script;
import com.valvotia.android.sdk.Lyrics.Type;
import com.valvotia.android.sdk.ObservableValue.SizeListener;
import com.valvotia.android.sdk.Valvotia.Observable;
import com.valvotia.android.sdk.Valvotia.Observer;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.Map;

/* package */ final class AnimationFacade implements AnimationControl {

    /**
     * Snapshot handed to state observers. Each driver reuses and mutates one instance for every
     * publication, so an observer sees later values if it keeps the reference.
     */
    static final class AnimationState {

        /**
         * The constructor fills this with WORD for each script, so each script starts out animated
         * by word until setAnimateAs replaces its entry.
         */
        final Map<Script, Type> typeByScript = new EnumMap<Script, Type>(Script.class);
        Type type = Type.UNSPECIFIED;
        /**
         * Playback position in milliseconds, -1 until the first publication.
         */
        int positionMillis = -1;
        /**
         * The frame time passed to publishState, or -1 when the Handler driver publishes without a
         * frame time.
         */
        long timeNanos;

        /* package */ AnimationState() {
            for (final Script script : Script.values()) {
                typeByScript.put(script, Type.WORD);
            }
        }

    }

    /**
     * Internal contract for drivers: attach wires a driver to the SDK once, and scheduleUpdate
     * re-evaluates which periodic updates should be queued given the current state and observers.
     */
    private interface AnimationDriver extends AnimationControl {
        void attach(Valvotia sdk);
        Observable<AnimationState> getStateObservable();
        int getPosition();
        void scheduleUpdate();
    }

    /**
     * Holds shared state and main-thread marshalling for both drivers. Subclasses only decide how
     * scheduleUpdate queues the periodic publishState and updateActiveLine calls.
     */
    private static abstract class BaseAnimationControl implements AnimationDriver {

        /**
         * Start and stop are held as fields so the same Runnable can run directly or be posted.
         * Each flips paused and then reschedules, so queued updates begin or wind down.
         */
        private final Runnable startTask = new Runnable() {
            @Override public void run() {
                paused = false;
                scheduleUpdate();
            }
        };

        private final Runnable stopTask = new Runnable() {
            @Override public void run() {
                paused = true;
                scheduleUpdate();
            }
        };

        /**
         * Current active line index, starting at -1; updateActiveLine and lyrics changes push new
         * values to observers through change.
         */
        final ObservableValue<Integer> activeLine =
                new ObservableValue<Integer>(Integer.valueOf(-1));

        final ObservableValue<AnimationState> stateSubject =
                new ObservableValue<AnimationState>();

        boolean paused = false;
        MediaPlayerControl mediaControl = null;
        Lyrics lyrics = null;
        int positionOffset = 0;
        Type defaultType = Type.WORD;
        /**
         * Read only in updateActiveLine, where it subtracts one more from a decoded negative
         * search result.
         */
        private boolean preferNext = true;
        /**
         * The single AnimationState instance that publishState mutates; it also stores the
         * per-script types returned by getAnimateAs.
         */
        private final AnimationState state = new AnimationState();

        /* package */ BaseAnimationControl() {}

        private void applyPositionOffset(final int offset) {
            positionOffset = offset;
        }

        private void applyMediaPlayerControl(final MediaPlayerControl control) {
            mediaControl = control;
            scheduleUpdate();
        }

        /**
         * Only the ORIGINAL script changes defaultType, which feeds the published state and the
         * frame driver's animatable check, so only that case needs a reschedule.
         */
        private void applyAnimateAs(final Script script, final Type type) {
            state.typeByScript.put(script, type);
            if (script == Script.ORIGINAL) {
                defaultType = type;
                scheduleUpdate();
            }
        }

        @Override
        public final Observable<AnimationState> getStateObservable() {
            return stateSubject;
        }

        /**
         * Does nothing when no one observes state. With a non-negative frame time and playing
         * media, the position is shifted by the gap between the frame time and the current uptime,
         * both in milliseconds. For example, position 10000, frame time 5000000 ms and uptime
         * 5000012 ms give 9988. Otherwise, including the Handler driver's -1, the raw position is
         * used.
         */
        final void publishState(final long timeNanos) {
            if (!stateSubject.hasObservers()) {
                return;
            }

            state.timeNanos = timeNanos;

            if (timeNanos >= 0L && isMediaPlaying()) {
                // interpolate
                final long timeMillis = (timeNanos / 1000000L);
                final long deadlineMillis = (SystemClock.uptimeMillis());
                state.positionMillis = getPosition() + (int) (timeMillis - deadlineMillis);
            } else {
                // pass-through
                state.positionMillis = getPosition();
            }

            state.type = defaultType;
            stateSubject.markChanged();
            stateSubject.change(state);
        }

        /**
         * Holds the owner weakly, so registering with the SDK's lyrics observable does not keep
         * the driver reachable. Once the owner is collected, notifications are ignored.
         */
        private static final class LyricsChangeObserver
                implements Observer {

            private final WeakReference<BaseAnimationControl> owner;

            /* package */ LyricsChangeObserver(final BaseAnimationControl owner) {
                this.owner = new WeakReference<BaseAnimationControl>(owner);
            }

            @Override public void onChanged(final Object value) {
                onLyricsChanged((Lyrics) value);
            }

            public void onLyricsChanged(final Lyrics lyrics) {
                final BaseAnimationControl o = owner.get();

                if (o != null) {
                    // The active line is reset before the lyrics are swapped, so observers see -1
                    // until the next updateActiveLine computes an index into the new lyrics.
                    o.activeLine.change(-1);
                    o.lyrics = lyrics;
                    o.scheduleUpdate();
                }
            }

        }

        /**
         * Called once by the facade constructor. It registers for lyrics changes and reschedules
         * whenever the observer count of either observable changes, so periodic work can start
         * when the first observer arrives and stop after the last leaves.
         */
        @Override
        public void attach(final Valvotia sdk) {
            sdk.getLyricsObservable().registerObserver(new LyricsChangeObserver(this));
            activeLine.setSizeListener(new SizeListener() {
                @Override public void onSizeChanged(final int size) {
                    Logger2.info("AL observers: %d", Logger2.packArgs(size));
                    scheduleUpdate();
                }
            });

            stateSubject.setSizeListener(new SizeListener() {
                @Override public void onSizeChanged(final int size) {
                    Logger2.info("RF observers: %d", Logger2.packArgs(size));
                    scheduleUpdate();
                }
            });
        }

        /* package */ boolean isMediaPlaying() {
            return (mediaControl != null && mediaControl.isPlaying());
        }

        @Override
        public int getPosition() {
            // Adds the offset to the player's position, or to 0 without a player, and clamps
            // between -1 and the player's duration; without a player both bounds are -1. For
            // example, position 5000 and offset -300 give 4700 when within the duration.
            final int position = (mediaControl == null ? 0 : mediaControl.getCurrentPosition());
            return LyricsUtils.clamp(position + positionOffset, -1,
                    mediaControl == null ? -1 : mediaControl.getDuration());
        }

        /**
         * Skips work without observers. It publishes -1 unless the lyrics are animatable and have
         * ORIGINAL lines; otherwise it searches the lines for the current position.
         */
        final void updateActiveLine() {
            if (!activeLine.hasObservers()) {
                return;
            }

            int line = -1;

            if (lyrics != null && lyrics.getType().isAnimatable) {
                final Lyrics.ScriptLines lines = lyrics.getLines(Script.ORIGINAL);

                if (lines != null) {
                    final int position = getPosition();
                    // For timed lines only the first lines.offset entries are searched; untimed
                    // lines search the whole array.
                    final int count = (lines.timed ? lines.offset : lines.lines.length);
                    line = LyricsUtils.findLineIndex(lines.lines, count, position);

                    // A negative result is decoded as -line - 1, and preferNext subtracts one
                    // more. For example, -4 decodes to 3 and then becomes 2.
                    if (line < 0) {
                        line = -line - 1 - (preferNext ? 1 : 0);
                    }

                    // Raised to 0, so decoding a result at the front, such as -1 becoming -1 again
                    // after preferNext, still selects the first line.
                    line = Math.max(0, line);
                }
            }

            activeLine.change(line);
        }

        @Override
        public final Observable<Integer> getActiveLineObservable() {
            return activeLine;
        }

        @Override
        public final Type getAnimateAs() {
            return getAnimateAs(Script.ORIGINAL);
        }

        @Override
        public Type getAnimateAs(final Script script) {
            return state.typeByScript.get(script);
        }

        @Override
        public final MediaPlayerControl getMediaPlayerControl() {
            return mediaControl;
        }

        @Override
        public final int getPositionOffset() {
            return positionOffset;
        }

        @Override
        public boolean isPlaying() {
            return !paused;
        }

        @Override
        public void setAnimateAs(final Script script, final Type type) {
            // Off the main thread the change is posted, so it takes effect later, and a getter
            // called right after on the same thread may still return the old value.
            if (LyricsUtils.isOnMainThread()) {
                applyAnimateAs(script, type);
            } else {
                LyricsUtils.postToMainThread(new Runnable() {
                    @Override public void run() {
                        applyAnimateAs(script, type);
                    }
                });
            }
        }

        @Override
        public final void setAnimateAs(final Type type) {
            setAnimateAs(Script.ORIGINAL, type);
        }

        @Override
        public final void setMediaPlayerControl(final MediaPlayerControl control) {
            if (LyricsUtils.isOnMainThread()) {
                applyMediaPlayerControl(control);
            } else {
                LyricsUtils.postToMainThread(new Runnable() {
                    @Override public void run() {
                        applyMediaPlayerControl(control);
                    }
                });
            }
        }

        @Override
        public final void setPositionOffset(final int offset) {
            if (LyricsUtils.isOnMainThread()) {
                applyPositionOffset(offset);
            } else {
                LyricsUtils.postToMainThread(new Runnable() {
                    @Override public void run() {
                        applyPositionOffset(offset);
                    }
                });
            }
        }

        @Override
        public final void start() {
            if (LyricsUtils.isOnMainThread()) {
                startTask.run();
            } else {
                LyricsUtils.postToMainThread(startTask);
            }
        }

        @Override
        public final void stop() {
            if (LyricsUtils.isOnMainThread()) {
                stopTask.run();
            } else {
                LyricsUtils.postToMainThread(stopTask);
            }
        }

    }

    /**
     * Uses message 0 for state publication and message 1 for active line updates. Each handled
     * message calls scheduleUpdate again, forming a loop that ends when scheduleUpdate cancels the
     * messages.
     */
    private static class HandlerAnimationControl extends BaseAnimationControl {

        private static class TickHandler extends Handler {

            private final WeakReference<HandlerAnimationControl> owner;

            /* package */TickHandler(final HandlerAnimationControl owner) {
                super(Looper.getMainLooper());
                this.owner = new WeakReference<HandlerAnimationControl>(owner);
            }

            void cancelMessage(final int type) {
                removeMessages(type);
            }

            /**
             * Removing before sending keeps at most one pending message of each type.
             */
            void scheduleMessage(final int type, final long delayMillis) {
                removeMessages(type);
                sendMessageDelayed(obtainMessage(type), delayMillis);
            }

            boolean hasMessage(final int type) {
                return hasMessages(type);
            }

            @Override
            public void handleMessage(final Message msg) {
                final HandlerAnimationControl o = owner.get();

                if (o != null) {
                    if (msg.what == 0) {
                        // -1 tells publishState there is no frame time, so it uses the raw
                        // position without interpolation.
                        o.publishState(-1L);
                    } else if (msg.what == 1) {
                        o.updateActiveLine();
                    }

                    o.scheduleUpdate();
                }
            }

        }

        private final TickHandler handler;

        /* package */ HandlerAnimationControl() {
            super();
            handler = new TickHandler(this);
        }

        @Override
        public void scheduleUpdate() {
            // Pausing, or lacking a player or lyrics, cancels both loops.
            if (paused || mediaControl == null || lyrics == null) {
                handler.cancelMessage(0);
                handler.cancelMessage(1);
            } else {
                if (stateSubject.hasObservers()) {
                    // Queues only when none is pending, so repeated scheduleUpdate calls from
                    // observer or state changes do not keep pushing the tick later.
                    if (!handler.hasMessage(0)) {
                        long delay = -1L;

                        if (mediaControl != null && lyrics != null) {
                            if (isMediaPlaying()) {
                                // While media plays, the state tick interval is the lyrics type's
                                // duration; paused media is polled every 100 ms.
                                delay = lyrics.getType().duration;
                            } else {
                                delay = 100L;
                            }
                        }

                        if (delay >= 0L) {
                            handler.scheduleMessage(0, delay);
                        }
                    }
                } else {
                    handler.cancelMessage(0);
                }

                if (activeLine.hasObservers()) {
                    if (!handler.hasMessage(1)) {
                        // The active line is rechecked every 100 ms while it has observers.
                        handler.scheduleMessage(1, 100L);
                    }
                } else {
                    handler.cancelMessage(1);
                }
            }
        }

    }

    /**
     * Posts Choreographer callbacks. The two flags mark a posted callback so scheduleUpdate never
     * posts a second one. A callback already posted still fires once after pausing, then stops
     * because its reschedule refuses to queue again.
     */
    private static class FrameAnimationControl extends BaseAnimationControl {

        private boolean frameQueued;
        private boolean delayedQueued;
        private final FrameCallback frameCallback = new FrameCallback() {
            @Override
            public void doFrame(final long frameTimeNanos) {
                // The flag is cleared before publishing so that scheduleFrame can queue the next
                // callback.
                if (frameQueued) {
                    frameQueued = false;
                    publishState(frameTimeNanos);
                    scheduleFrame();
                }
            }
        };
        private final FrameCallback delayedCallback = new FrameCallback() {
            @Override
            public void doFrame(final long frameTimeNanos) {
                if (delayedQueued) {
                    delayedQueued = false;
                    updateActiveLine();
                    scheduleDelayedFrame();
                }
            }
        };

        private final Choreographer choreographer =
                Choreographer.getInstance();

        /* package */ FrameAnimationControl() {
            super();
        }

        /**
         * Requires an unpaused player, lyrics whose type and the default type are both animatable,
         * and at least one state observer.
         */
        private void scheduleFrame() {
            // check preconditions
            if (paused || mediaControl == null || lyrics == null) {
                return;
            }

            if (!lyrics.getType().isAnimatable) {
                return;
            }

            if (!defaultType.isAnimatable) {
                return;
            }

            if (frameQueued || !stateSubject.hasObservers()) {
                return;
            }

            frameQueued = true;
            final long duration = lyrics.getType().duration;
            // Durations of 20 ms or less with playing media publish every frame; otherwise the
            // callback waits for the duration, at least 100 ms. For example, 50 waits 100 ms and
            // 250 waits 250 ms.
            if (duration <= 20L && isMediaPlaying()) {
                choreographer.postFrameCallback(frameCallback);
            } else {
                choreographer.postFrameCallbackDelayed(frameCallback, Math.max(duration, 100L));
            }
        }

        private void scheduleDelayedFrame() {
            // check preconditions
            if (paused || mediaControl == null || lyrics == null) {
                return;
            }

            if (!lyrics.getType().isAnimatable) {
                return;
            }

            if (!defaultType.isAnimatable) {
                return;
            }

            if (delayedQueued || !activeLine.hasObservers()) {
                return;
            }

            delayedQueued = true;
            // The active line is recomputed on the first frame after 100 ms, with the same
            // preconditions as state frames apart from the observer check.
            choreographer.postFrameCallbackDelayed(delayedCallback, 100L);
        }

        @Override
        public void scheduleUpdate() {
            // The two loops run independently; each call adds nothing while its callback is
            // already queued.
            scheduleFrame();
            scheduleDelayedFrame();
        }

    }

    /**
     * The frame driver is the one in use; it is created at field initialisation so the constructor
     * can attach it.
     */
    private final AnimationDriver delegate = new FrameAnimationControl();

    /* package */ AnimationFacade(final Valvotia sdk) {
        super();
        delegate.attach(sdk);
    }

    /* package */ Observable<AnimationState> getStateObservable() {
        return delegate.getStateObservable();
    }

    /* package */ int getPosition() {
        return delegate.getPosition();
    }

    @Override
    public Observable<Integer> getActiveLineObservable() {
        return delegate.getActiveLineObservable();
    }

    @Override
    public Type getAnimateAs() {
        return delegate.getAnimateAs();
    }

    @Override
    public Type getAnimateAs(final Script script) {
        return delegate.getAnimateAs(script);
    }

    @Override
    public MediaPlayerControl getMediaPlayerControl() {
        return delegate.getMediaPlayerControl();
    }

    @Override
    public int getPositionOffset() {
        return delegate.getPositionOffset();
    }

    @Override
    public boolean isPlaying() {
        return delegate.isPlaying();
    }

    @Override
    public void setAnimateAs(final Script script, final Type type) {
        delegate.setAnimateAs(script, type);
    }

    @Override
    public void setAnimateAs(final Type type) {
        delegate.setAnimateAs(type);
    }

    @Override
    public void setMediaPlayerControl(final MediaPlayerControl mediaPlayerControl) {
        delegate.setMediaPlayerControl(mediaPlayerControl);
    }

    @Override
    public void setPositionOffset(final int positionOffset) {
        delegate.setPositionOffset(positionOffset);
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void stop() {
        delegate.stop();
    }

}
