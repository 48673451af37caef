package com.valvotia.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that measures itself through size hooks: it asks for the larger of its minimum and maximum
 * size, within what the parent allows.
 */
public abstract class AbstractView extends View {
    public AbstractView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected int measureMaximumWidth() {
        return 0;
    }

    protected int measureMaximumHeight() {
        return 0;
    }

    protected int measureMinimumWidth() {
        return getSuggestedMinimumWidth();
    }

    protected int measureMinimumHeight() {
        return getSuggestedMinimumHeight();
    }

    protected int getHorizontalPadding() {
        return getPaddingLeft() + getPaddingRight();
    }

    protected int getVerticalPadding() {
        return getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                resolveSize(Math.max(measureMinimumWidth(), measureMaximumWidth()), widthMeasureSpec),
                resolveSize(Math.max(measureMinimumHeight(), measureMaximumHeight()), heightMeasureSpec));
    }
}
