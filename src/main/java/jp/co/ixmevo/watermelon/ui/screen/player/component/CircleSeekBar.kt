/*
 * Draws a circular seek bar on a Canvas: a faint ring, a white arc sweeping clockwise from 12
 * o'clock in proportion to progress, and a dot at the arc's end. Taps and drags turn the touch
 * point into a progress fraction around the measured center, and drags are clamped so that
 * crossing 12 o'clock pins the value at 0 or 1. The result only goes out through
 * onChangeDragState. The drawn arc follows the progress parameter, so the caller must pass the
 * reported value back for it to move.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.component

import android.graphics.Matrix
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

@ExperimentalComposeUiApi
@Composable
fun CircleSeekBar(
    modifier: Modifier = Modifier,
    progress: Float = 0f,
    onChangeDragState: (isDragging: Boolean, progress: Float) -> Unit,
) {
    // These hold the last touch point in canvas coordinates, and onDragEnd reuses whatever the
    // final onDrag left here.
    val touchX = remember { mutableStateOf(0f) }
    val touchY = remember { mutableStateOf(0f) }
    // These stay zero until the first layout pass sets them.
    val centerX = remember { mutableStateOf(0f) }
    val centerY = remember { mutableStateOf(0f) }
    val resources = LocalContext.current.resources

    val circleBackgroundColor = Color.DarkGray.copy(alpha = 0.4f)

    val lineStrokeWidth = remember { 3 * resources.displayMetrics.density }

    val trackPointSize = remember { 5 * resources.displayMetrics.density }
    // This is the ring radius in pixels. At density 2 on a 360×640 dp screen, 360 − 6 × 2 = 348 is
    // compared with 168, giving a radius of 84.
    val circleLength = remember {
        val widgetSize = minOf(resources.configuration.screenWidthDp, resources.configuration.screenHeightDp).toFloat() - lineStrokeWidth * 2
        minOf(widgetSize, 84 * resources.displayMetrics.density) / 2
    }

    val progressState = remember { mutableStateOf(progress) }
    // The gesture lambdas are installed once with key Unit, so they read the caller's latest
    // progress through this State object.
    LaunchedEffect(progress) {
        progressState.value = progress
    }

    Canvas(modifier = modifier
        .onGloballyPositioned {
            // Only the width and height are used, so the center is relative to the canvas itself.
            val rect = it.boundsInParent()
            centerX.value = rect.width / 2
            centerY.value = rect.height / 2
        }
        .pointerInput(Unit) {
            detectTapGestures { offset ->
                touchX.value = offset.x
                touchY.value = offset.y
                val progress = positionToProgress(
                    touchX = touchX.value,
                    touchY = touchY.value,
                    centerX = centerX.value,
                    centerY = centerY.value,
                )
                // A tap reports false and skips the wrap-around clamp used for drags.
                onChangeDragState(false, progress)
            }
        }
        .pointerInput(Unit) {
            // onDrag reports each move with true, and onDragEnd repeats the last position with
            // false.
            detectDragGestures(
                onDragEnd = {
                    val progress = dragPositionToProgress(
                        progress = progressState.value,
                        touchX = touchX.value,
                        touchY = touchY.value,
                        centerX = centerX.value,
                        centerY = centerY.value,
                    )
                    onChangeDragState(false, progress)
                },
                onDrag = { change, _ ->
                    touchX.value = change.position.x
                    touchY.value = change.position.y
                    val progress = dragPositionToProgress(
                        progress = progressState.value,
                        touchX = touchX.value,
                        touchY = touchY.value,
                        centerX = centerX.value,
                        centerY = centerY.value,
                    )
                    onChangeDragState(true, progress)
                }
            )
        }
    ) {
        // Draw background
        drawCircle(
            color = circleBackgroundColor,
            radius = circleLength,
            style = Stroke(width = lineStrokeWidth),
        )

        // Draw progress
        val progressAngle = progressState.value * 360
        drawArc(
            color = Color.White,
            // Start drawing at 12 o'clock
            startAngle = -90f + 360,
            sweepAngle = progressAngle,
            useCenter = false,
            topLeft = Offset(centerX.value - circleLength, centerY.value - circleLength),
            size = Size(circleLength * 2, circleLength * 2),
            style = Stroke(width = lineStrokeWidth),
        )

        // This starts as a point on a y-up circle at angle 360 − progressAngle, so progress 0.25
        // gives (0, −r).
        val trackPointPos = floatArrayOf(
            (circleLength * cos(Math.toRadians((360f - progressAngle).toDouble()))).toFloat(),
            (circleLength * sin(Math.toRadians((360f - progressAngle).toDouble()))).toFloat(),
        )
        // Flip, rotate and translate map that point to the screen: (0, −r) becomes (0, r), then
        // (r, 0), then (cx + r, cy), the 3 o'clock end of a quarter arc.
        Matrix().apply {
            // Flip Y axis
            setScale(1f, -1f)
            postRotate(-90f)
            postTranslate(centerX.value, centerY.value)
            mapPoints(trackPointPos)
        }
        drawCircle(
            color = Color.White,
            radius = trackPointSize,
            center = Offset(trackPointPos[0], trackPointPos[1])
        )
    }
}

/**
 * Touch at 3 o'clock, (r, 0) from the center, becomes (0, −r) here. atan2 gives −90°, normalized
 * to 270°, so the result is (360 − 270) / 360 = 0.25. Exactly 12 o'clock, or the center itself,
 * gives angle 0 and returns 1, so results lie in (0, 1].
 */
private fun positionToProgress(touchX: Float, touchY: Float, centerX: Float, centerY: Float): Float {
    val relativePos = Matrix().apply {
        setTranslate(-centerX, -centerY)
        // Rotate position for 12 o'clock starting point
        postRotate(90f)
        // Flip Y axis to count angle in clockwise direction
        postScale(1f, -1f)
    }.let { matrix ->
        floatArrayOf(touchX, touchY).also { pos ->
            matrix.mapPoints(pos)
        }
    }

    // Negative atan2 results are shifted into [0, 360).
    val angleDeg = Math.toDegrees(atan2(relativePos[1].toDouble(), relativePos[0].toDouble())).let {
        if (it < 0) it + 360 else it
    }

    // This reverses the angle, so a point just right of 12 o'clock gives nearly 0 and a point just
    // left gives nearly 1.
    return (360 - angleDeg).div(360).toFloat()
}

/**
 * progress is the caller's last value, not the previous touch result.
 */
private fun dragPositionToProgress(progress: Float, touchX: Float, touchY: Float, centerX: Float, centerY: Float): Float {
    val progressByTouch = positionToProgress(
        touchX = touchX,
        touchY = touchY,
        centerX = centerX,
        centerY = centerY,
    )
    return when {
        // For example, a drag from 0.9 that crosses 12 o'clock to a touch worth 0.05 returns 1
        // instead of jumping back to the start, and the reverse case returns 0.
        progress > 0.75 && progressByTouch < 0.25 -> 1f
        progress < 0.25 && progressByTouch > 0.75 -> 0f
        else -> progressByTouch
    }
}
