/*
 * An ImageButton whose background is a GradientDrawable with a corner radius and fill color, set
 * from XML attributes at construction or later from code. Both setters follow one pattern: they
 * reuse the current background if it is already a GradientDrawable and otherwise install a new
 * one. As a result, setting one property keeps the effect of the other.
 */
package jp.co.ixmevo.watermelon.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.ImageButton
import jp.co.ixmevo.watermelon.R

internal class RoundImageButton(context: Context?, attrs: AttributeSet?) : ImageButton(context, attrs) {

    var cornerRound: Float = 0F
        set(radius) {
            val currentBackground = this.background
            val background: GradientDrawable
            // Any background that is not a GradientDrawable, such as a plain drawable set
            // elsewhere, is replaced and lost.
            if (currentBackground != null && currentBackground is GradientDrawable) {
                background = currentBackground
            } else {
                background = GradientDrawable()
            }
            background.cornerRadius = radius
            this.background = background
            // The backing field is only recorded after the drawable has been updated, so the
            // getter reports the last value applied.
            field = radius
        }

    var roundBackgroundColor: Int = 0
        set(color) {
            val currentBackground = this.background
            val background: GradientDrawable
            if (currentBackground != null && currentBackground is GradientDrawable) {
                background = currentBackground
            } else {
                background = GradientDrawable()
            }
            background.setColor(color)
            this.background = background
            field = color
        }

    init {
        // Applies the XML attributes through the setters above
        val attributes = context?.theme?.obtainStyledAttributes(attrs, R.styleable.RoundImageButton, 0, 0)

        try {
            // cornerRound runs first and leaves a GradientDrawable, which the color setter then
            // reuses. If the context or its theme is null, the !! throws. The finally block still
            // runs, and the safe call skips recycle.
            this.cornerRound = attributes!!.getFloat(R.styleable.RoundImageButton_cornerRound, 0F)
            this.roundBackgroundColor = attributes.getInteger(R.styleable.RoundImageButton_roundBackgroundColor, 0)
        } finally {
            attributes?.recycle()
        }
    }
}
