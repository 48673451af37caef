/*
 * Plays one movie full screen on a SurfaceView and overlays playback controls that fade in on any
 * interaction and fade out after two quiet seconds. onCreate looks up the movie from the intent
 * extra, prepares the shared PlaybackController, and calls setupSurface once playback first
 * reports PLAY, or at once when no movie is found. setupSurface attaches the surface, sizes it to
 * the video's aspect ratio, starts playback, finishes the activity on STOP and only then wires the
 * controls. Each control interaction emits into showSubject, which drives both the fade-in and the
 * delayed fade-out.
 */
package jp.co.ixmevo.watermelon.view.movie

import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.SeekBar

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import kotlin.math.max

import b.f.a.g.a.a
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.databinding.ActivityMoviePreviewBinding
import jp.co.ixmevo.watermelon.theme.ThemeManager
import jp.co.ixmevo.watermelon.model.MovieModel
import jp.co.ixmevo.watermelon.player.PlaybackController

class MoviePreviewActivity : a() {
    /**
     * Inflated on first access, and that first access also calls setContentView, so the layout is
     * attached whenever binding is first touched.
     */
    private val binding by lazy { ActivityMoviePreviewBinding.inflate(layoutInflater).also { setContentView(it.root) } }

    private val movie by lazy {
        // A missing extra falls back to -1, and the lookup result may be null, which onCreate
        // checks before preparing playback.
        return@lazy MovieModel.findById(intent.getLongExtra(getExtraIdKey(), -1))
    }

    /**
     * Carries no data; each emission only marks user activity, and onCreate subscribes to it to
     * show the controls and schedule their hiding.
     */
    private val showSubject = PublishSubject.create<Unit>()

    companion object {
        private const val EXTRA_ID_KEY_NAME = "EXTRA_ID_KEY"

        fun getExtraIdKey(): String {
            return EXTRA_ID_KEY_NAME
        }
    }

    private fun showController() {
        FirebaseCrashlytics.getInstance().log("feedInAnimateMovieController: alpha = ${binding.controlLayout.alpha}")
        // Leaves already fully shown controls alone, so repeated taps do not restart the fade-in.
        if (binding.controlLayout.visibility == View.VISIBLE && binding.controlLayout.alpha == 1f) {
            FirebaseCrashlytics.getInstance().log("Cancel")
            return
        }
        binding.controlLayout.visibility = View.VISIBLE
        binding.controlLayout.isEnabled = true
        val anime = AlphaAnimation(0f, 1f)
        anime.duration = 200
        binding.controlLayout.startAnimation(anime)
    }

    private fun hideController() {
        FirebaseCrashlytics.getInstance().log("feedOutAnimateMovieController: alpha = ${binding.controlLayout.alpha}")
        // Skips the fade-out when the controls are already gone and transparent.
        if (binding.controlLayout.visibility == View.GONE && binding.controlLayout.alpha == 0f) {
            FirebaseCrashlytics.getInstance().log("Cancel")
            return
        }
        val anime = AlphaAnimation(1f, 0f)
        anime.duration = 200
        anime.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            // Visibility switches to GONE only after the fade finishes, so the controls stay drawn
            // while fading out.
            override fun onAnimationEnd(p0: Animation?) {
                binding.controlLayout.visibility = View.GONE
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }
        })
        binding.controlLayout.startAnimation(anime)
    }

    private fun bindControls() {
        binding.touchArea.setOnClickListener {
            showSubject.onNext(Unit)
        }

        binding.closeButton.setOnClickListener { finish() }
        binding.rewindButton.setOnClickListener {
            // Blocks for the first current-time value, then seeks 15 seconds back, clamped at
            // zero: at 40.0 it seeks to 25.0, at 10.0 it seeks to 0.0.
            val position = PlaybackController.shared.currentTime().take(1).blockingFirst()
            PlaybackController.shared.seek(max(0.0, position-15))
            showSubject.onNext(Unit)
        }
        binding.playPauseButton.setOnClickListener {
            PlaybackController.shared.togglePlayPause()
            showSubject.onNext(Unit)
        }
        binding.progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress set from the current-time subscription below is ignored here, so only
                // user drags cause a seek.
                if (!fromUser) return
                // Progress is a percentage of duration: with a 200-second movie, progress 25 seeks
                // to 50.0.
                PlaybackController.shared.seek(PlaybackController.shared.duration() * progress * 0.01)
                showSubject.onNext(Unit)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
                showSubject.onNext(Unit)
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
                showSubject.onNext(Unit)
            }
        })

        // Shows the pause icon while playing and the play icon in every other state.
        PlaybackController.shared.playbackState().compose(e()).map(PlayIconMapper).subscribe { binding.playPauseButton.setImageResource(it) }

        // Current time is turned into a percentage by ProgressMapper and truncated to an int for
        // the bar.
        PlaybackController.shared.currentTime()
            .map(ProgressMapper)
            .compose(e())
            .subscribe { binding.progressBar.progress = it.toInt() }

        PlaybackController.shared.currentTime()
            .compose(e())
            .subscribe {
                // Elapsed time shows as minutes and zero-padded seconds: 125.7 gives "2:05"; with
                // a 300-second duration the remaining 174.3 gives "-2:54".
                val seconds = (it % 60).toInt()
                binding.currentTimeTextView.text = String.format("%d:%02d", (it / 60).toInt(), seconds)

                val remainingMinutes = ((PlaybackController.shared.duration() - it) / 60).toInt()
                val remainingSeconds = ((PlaybackController.shared.duration() - it) % 60).toInt()
                binding.remainingTimeTextView.text = String.format("-%d:%02d", remainingMinutes, remainingSeconds)
            }
    }

    private fun setupSurface() {
        // Playback is held paused until the surface exists and the video can be sized.
        PlaybackController.shared.pause()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android R the status bar is hidden through insets; older versions rely on the
            // fullscreen flag set in onCreate.
            binding.surfaceView.windowInsetsController?.hide(WindowInsets.Type.statusBars())
        }
        binding.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // Fits the video inside the screen: a video wider than the screen fills the width,
                // otherwise it fills the height. A 1920x1080 video (ratio 1.78) on a 1080x2340
                // screen (ratio 0.46) gets width 1080 and height 607.
                PlaybackController.shared.setDisplay(holder) {
                    val screenSize = Point()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val rect = windowManager.currentWindowMetrics.bounds
                        screenSize.set(rect.width(), rect.height())
                    } else {
                        windowManager.defaultDisplay.getSize(screenSize)
                    }
                    val videoRatio = it.videoWidth.toFloat() / it.videoHeight
                    val screenRatio = screenSize.x.toFloat() / screenSize.y

                    val videoLayoutParams = binding.surfaceView.layoutParams
                    if (videoRatio > screenRatio) {
                        videoLayoutParams.width = screenSize.x
                        videoLayoutParams.height = (videoLayoutParams.width / videoRatio).toInt()
                    } else {
                        videoLayoutParams.height = screenSize.y
                        videoLayoutParams.width = (screenSize.y * videoRatio).toInt()
                    }
                }
                // Resizes again using the controller's ratio; resizeSurface also requests a layout
                // pass so the new size takes effect.
                resizeSurface(PlaybackController.shared.videoRatio())

                // Closes the activity when playback reaches STOP.
                PlaybackController.shared.playbackState().filter(StopStateFilter).compose(e()).subscribe { finish() }
                PlaybackController.shared.play()

                // Controls are bound only after the surface is attached and playback has started.
                bindControls()
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Detaches the display so the controller stops drawing to a destroyed surface.
                PlaybackController.shared.setDisplay(null, null)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
        })
    }

    private fun resizeSurface(screenRatioInput: Float) {
        // A zero or negative ratio leaves the layout unchanged and avoids dividing by it.
        if (screenRatioInput <= 0) {
            return
        }
        val screenSize = Point()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val rect = windowManager.currentWindowMetrics.bounds
            screenSize.set(rect.width(), rect.height())
        } else {
            windowManager.defaultDisplay.getSize(screenSize)
        }
        val screenRatio = screenSize.x.toFloat() / screenSize.y

        val videoLayoutParams = binding.surfaceView.layoutParams
        // Same fit rule as the setDisplay callback: a ratio of 2.0 on a 1080x1920 screen (0.5625)
        // gives width 1080 and height 540.
        if (screenRatioInput > screenRatio) {
            videoLayoutParams.width = screenSize.x
            videoLayoutParams.height = (videoLayoutParams.width / screenRatioInput).toInt()
        } else {
            videoLayoutParams.height = screenSize.y
            videoLayoutParams.width = (screenSize.y * screenRatioInput).toInt()
        }
        // Changed layout params take effect only after a new layout pass.
        binding.surfaceView.requestLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is set before binding is first touched, so it applies when the lazy binding
        // calls setContentView.
        setTheme(ThemeManager.getInstance().themeResId())
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // Without a movie the surface is set up right away and whatever the controller already
        // holds plays.
        if (movie == null) {
            setupSurface()
        } else {
            // Clears the controller, queues only this movie and prepares it; take(1) runs
            // setupSurface on the first PLAY only.
            PlaybackController.shared.reset()
            PlaybackController.shared.setMovies(arrayOf(movie!!))
            PlaybackController.shared.prepare(movie!!)

            PlaybackController.shared.playbackState()
                .filter(PlayStateFilter)
                .take(1)
                .compose(e())
                .subscribe { setupSurface() }
        }

        // Every interaction shows the controls at once, while the debounced subscription below
        // handles hiding.
        showSubject.subscribe { showController() }

        // The hide fires two seconds after the last emission. This is a debounce, so each new
        // emission restarts the wait.
        showSubject
            .debounce(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .compose(e())
            .subscribe { hideController() }

        // Hides the controls two seconds after launch even if the user never interacts.
        Observable
            .timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe { hideController() }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Restores the status bar the same way it was hidden, according to the Android version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            binding.surfaceView.windowInsetsController?.show(WindowInsets.Type.statusBars())
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Lets through only PLAY, which onCreate waits for before setting up the surface.
     */
    private object PlayStateFilter : Predicate<PlaybackController.PlaybackState> {
        override fun test(state: PlaybackController.PlaybackState): Boolean {
            return state == PlaybackController.PlaybackState.PLAY
        }
    }

    private object PlayIconMapper : Function<PlaybackController.PlaybackState, Int> {
        override fun apply(state: PlaybackController.PlaybackState): Int {
            return when (state) {
                PlaybackController.PlaybackState.PLAY -> R.drawable.movie_pause
                else -> R.drawable.movie_play
            }
        }
    }

    /**
     * Turns a position into a percentage of duration: 30 of 120 seconds gives 25.0.
     */
    private object ProgressMapper : Function<Double, Double> {
        override fun apply(it: Double): Double {
            return (it / PlaybackController.shared.duration()) * 100
        }
    }

    /**
     * Lets through only STOP, which triggers finish in setupSurface.
     */
    private object StopStateFilter : Predicate<PlaybackController.PlaybackState> {
        override fun test(state: PlaybackController.PlaybackState): Boolean {
            return state == PlaybackController.PlaybackState.STOP
        }
    }
}
