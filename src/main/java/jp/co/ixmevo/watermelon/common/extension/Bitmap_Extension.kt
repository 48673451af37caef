package jp.co.ixmevo.watermelon.common.extension

import android.graphics.Bitmap

import com.google.android.renderscript.Toolkit

import kotlin.math.roundToInt

/**
 * Creates a blurred copy of the bitmap using RenderScript's Toolkit.
 *
 * To generate a blurred background image, the image is scaled down to a smaller dimension.
 * This reduces the amount of computation required for blurring.
 *
 * @param radius The radius of the blur effect.
 * @param scale The scale factor to apply to the image dimensions before blurring.
 *              Reduces the number of pixels to process.
 *              - 1.0 = original size
 *              - 2.0 = scaled down to half the original size (default)
 * @return A new bitmap that is a blurred version of the original.
 */
fun Bitmap.blur(radius: Int = 25, scale: Float = 2f): Bitmap {
    // Example: 1080x1920 at scale 2 gives 540x960. The result keeps the reduced size and is never
    // scaled back up.
    val scaledWidth = (width / scale).roundToInt()
    val scaledHeight = (height / scale).roundToInt()
    // No filtering: nearest-neighbour is cheaper, and the blur hides its jagged edges. Toolkit
    // needs an ARGB_8888 bitmap, hence the copy. A radius outside 1..25 throws there, which falls
    // back to the unblurred bitmap.
    val scaledBitmap = Bitmap.createScaledBitmap(
        /* src = */ this,
        /* dstWidth = */ scaledWidth,
        /* dstHeight = */ scaledHeight,
        /* filter = */ false
    )

    // If blurring fails, the scaled bitmap is returned unblurred.
    return runCatching { Toolkit.blur(scaledBitmap.copy(Bitmap.Config.ARGB_8888, true), radius) }
        .getOrDefault(scaledBitmap)
}
