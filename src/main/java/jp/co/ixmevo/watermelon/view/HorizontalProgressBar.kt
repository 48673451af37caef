/*
 * A view that fills a bar from its left edge to a fraction of its width, in the current theme
 * colour.
 */
package jp.co.ixmevo.watermelon.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import jp.co.ixmevo.watermelon.theme.ThemeManager

class HorizontalProgressBar(context: Context, attrs: AttributeSet): View(context, attrs) {

    var progress: Float = 0f
        set(value) {
            field = value

            invalidate()
        }

    private val paint: Paint by lazy { Paint() }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // The colour is read on every draw, so a theme change shows at the next redraw.
        paint.color = ContextCompat.getColor(context, ThemeManager.instance.current().colorRes())
        // progress is treated as a fraction. For example, 0.25 on a 400 px view fills 100 px, and
        // the setter invalidates so each change redraws.
        val width = width * progress

        canvas?.drawRect(0f, 0f, width, height.toFloat(), paint)
    }
}
