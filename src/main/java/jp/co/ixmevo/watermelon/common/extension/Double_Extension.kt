package jp.co.ixmevo.watermelon.common.extension

/**
 * Format seconds to human-readable duration.
 *
 * This method formats this value in seconds into a duration string in the format "m:ss".
 * It is used to convert time measured in seconds into a more readable format.
 *
 * Example:
 * - An input value of `123` will be formatted as "2:03".
 *
 * @return The formatted duration as a string in "m:ss" format.
 */
fun Double.toDuration() = when {
    else -> {
        "%d:%02d".format(
            /* m = */ (this / 60).toInt(),
            /* s = */ (this % 60).toInt()
        )
    }
}

/**
 * Same split as toDuration with a leading minus. Seconds are truncated, not rounded, so 65.9 gives
 * "-1:05".
 */
fun Double.toRemainingTime() = when {
    else -> {
        "-%d:%02d".format(
            /* m = */ (this / 60).toInt(),
            /* s = */ (this % 60).toInt()
        )
    }
}

/**
 * A zero duration gives 0 instead of NaN or Infinity. The result is not clamped: 30 of 120 gives
 * 0.25, and a position past the duration gives more than 1.
 */
fun Double.toProgress(duration: Double): Float {
    return when {
        duration != 0.0 -> (this / duration).toFloat()
        else -> 0f
    }
}
