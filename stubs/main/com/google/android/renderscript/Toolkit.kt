/*
 * Stand-in for the RenderScript Intrinsics Replacement Toolkit, which Google publishes as source only
 * and no registry serves. Only the member the app calls: blur, a separable box blur run twice (close
 * to a Gaussian), over ARGB_8888 pixels.
 */
package com.google.android.renderscript

import android.graphics.Bitmap

object Toolkit {
    /** Returns a new bitmap; radius must be 1..25, as in the Toolkit. */
    fun blur(inputBitmap: Bitmap, radius: Int = 5): Bitmap {
        require(radius in 1..25) { "radius must be between 1 and 25, was $radius" }
        require(inputBitmap.config == Bitmap.Config.ARGB_8888) { "only ARGB_8888 bitmaps are supported" }
        val width = inputBitmap.width
        val height = inputBitmap.height
        val pixels = IntArray(width * height)
        inputBitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val buffer = IntArray(pixels.size)
        repeat(2) {
            boxBlur(pixels, buffer, width, height, radius, horizontal = true)
            boxBlur(buffer, pixels, width, height, radius, horizontal = false)
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /** Averages each pixel with its neighbours within radius along one axis, clamping at the edges. */
    private fun boxBlur(src: IntArray, dst: IntArray, width: Int, height: Int, radius: Int, horizontal: Boolean) {
        val lines = if (horizontal) height else width
        val length = if (horizontal) width else height
        for (line in 0 until lines) {
            fun at(i: Int): Int {
                val clamped = i.coerceIn(0, length - 1)
                return if (horizontal) line * width + clamped else clamped * width + line
            }
            val sums = IntArray(4)
            for (i in -radius..radius) add(sums, src[at(i)], 1)
            val count = 2 * radius + 1
            for (i in 0 until length) {
                dst[at(i)] = (sums[0] / count shl 24) or (sums[1] / count shl 16) or (sums[2] / count shl 8) or (sums[3] / count)
                add(sums, src[at(i + radius + 1)], 1)
                add(sums, src[at(i - radius)], -1)
            }
        }
    }

    private fun add(sums: IntArray, color: Int, sign: Int) {
        sums[0] += sign * (color ushr 24)
        sums[1] += sign * (color shr 16 and 0xff)
        sums[2] += sign * (color shr 8 and 0xff)
        sums[3] += sign * (color and 0xff)
    }
}
