/*
 * Draws a circular progress ring and lets the user set its value by dragging around it. progress
 * holds a fraction from 0 to 1, and each change to it redraws the view. The ring is a full circle
 * in the theme colour, with a white arc running clockwise from twelve o'clock over that fraction
 * and a white dot at the arc's end. During a touch gesture, progressAt turns the finger's angle
 * back into a fraction and writes it into progress. dragging reports whether a gesture is active,
 * and dragValue emits the final fraction once the gesture ends or is cancelled.
 */
package jp.co.ixmevo.watermelon.view.music

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import jp.co.ixmevo.watermelon.e.ThemeManager
import jp.co.ixmevo.watermelon.e.ValueSubject

class CircleTrackBar @JvmOverloads constructor(context: Context?, attrs: AttributeSet?): View(context, attrs) {
    val progress = ValueSubject<Float>(0f)
    val dragging = BehaviorSubject.createDefault(false)
    val dragValue: Subject<Float> = BehaviorSubject.create()
    /**
     * One Paint is shared by every draw, so onDraw sets the style and colour before each shape.
     */
    private val paint by lazy {
        Paint().apply {
            isAntiAlias = true
            strokeWidth = lineStrokeWidth
        }
    }
    private val lineStrokeWidth by lazy {
        10 * resources.displayMetrics.density
    }

    /**
     * 円の中心座標 ビューの中心
     */
    private val center: PointF
        get() = PointF(width.toFloat() / 2, height.toFloat() / 2)

    /**
     * 円の半径 min(短い辺 - 線の太さ × 2, 84dp) / 2
     */
    private val circleLength: Float
        get() {
            // Example: a 300×200 px view at density 2 has a 20 px stroke, so the raw value is 200
            // - 40 = 160 and the cap is 168, giving a radius of 80.
            val maxLengthDp = 84
            val fullLength = Math.min(width, height)
            val rawCircleLength =
                    fullLength.toFloat() - 2 * lineStrokeWidth
            val circleLength = Math.min(rawCircleLength,
                    maxLengthDp * context.resources.displayMetrics.density)

            return circleLength / 2
        }

    init {
        progress.observe().subscribe { p: Float ->
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val progress: Float = this.progress.value()

        paint.style = Paint.Style.STROKE

        paint.color = ContextCompat.getColor(context, ThemeManager.currentTheme().colorRes())
        canvas?.drawCircle(center.x, center.y,
                circleLength, paint)

        paint.color = Color.WHITE
        val sweepRate = 360 * progress
        val arcBounds: RectF = RectF(center.x - circleLength, center.y - circleLength,
                center.x + circleLength, center.y + circleLength)
        canvas?.drawArc(arcBounds, 270f, sweepRate, false, paint)

        // 接地点座標更新
        val angle = 360 - sweepRate
        val rad = Math.toRadians(angle.toDouble())

        val dotRadius = 5 * context.resources.displayMetrics.density
        var endPointX = circleLength * Math.cos(rad)
        var endPointY = circleLength * Math.sin(rad)

        // Maps the unit-circle point to the screen. Flipping y and rotating by -90° puts angle 360
        // (progress 0) at the top and angle 270 (progress 0.25) at the right, matching the
        // clockwise arc that drawArc starts at 270°.
        val matrix = android.graphics.Matrix()
        matrix.setScale(1f, -1f)
        matrix.postRotate(-90f)
        matrix.postTranslate(center.x, center.y)

        val points = floatArrayOf(endPointX.toFloat(), endPointY.toFloat())
        matrix.mapPoints(points)
        endPointX = points[0].toDouble()
        endPointY = points[1].toDouble()

        paint.style = Paint.Style.FILL
        canvas?.drawCircle(endPointX.toFloat(), endPointY.toFloat(), dotRadius, paint)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val evt = event ?: return false

        when (evt.action) {
            MotionEvent.ACTION_MOVE -> {
                progress.set(progressAt(evt.x, evt.y))
                dragging.onNext(true)
            }
            MotionEvent.ACTION_UP -> {
                val progressAt = progressAt(evt.x, evt.y)
                progress.set(progressAt)

                // drag valueを流す
                dragValue.onNext(progressAt)
                dragging.onNext(false)
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture ends on the last value a move set, not on the cancel
                // position.
                dragValue.onNext(progress.value())
                dragging.onNext(false)
            }
        }

        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view.
        return true
    }

    /**
     * 円の中心とみたときの中心角を求める
     */
    private fun progressAt(x: Float, y: Float): Float {
        val progress = progress.value()
        val matrix = Matrix()

        // This reverses the drawing transform: a touch at the top maps to 0° and rate 1, one at
        // the right to 270° and rate 0.25, and one at the bottom to 180° and rate 0.5.
        val transLate = PointF(width / 2f, height / 2f)
        matrix.setTranslate(-transLate.x, -transLate.y)
        matrix.postRotate(90f)
        matrix.postScale(1f, -1f)

        val points = floatArrayOf(x, y)
        matrix.mapPoints(points)
        var rad = Math.toDegrees(Math.atan2(points[1].toDouble(), points[0].toDouble()))

        if (rad < 0) {
            rad += 360
        }

        val rate = ((360 - rad) / 360f).toFloat()

        // Progress 値が ${up} % を超えているのに rate が ${low} % 未満だったら 1.0 とする
        // Progress 値が ${low} % 未満なのに rate が ${up} % を超えていたら 0 とする
        val low = 0.25
        val up = 0.75

        // Stops the value jumping across the top. With progress at 0.9, a finger just past twelve
        // o'clock gives a rate near 0.02, which is returned as 1 instead.
        when {
            progress > up && rate < low -> return 1f
            progress < low && rate > up -> return 0f
            else -> return rate
        }
    }

}
