// Stand-in for Morpher's DigitalClockView, which no registry serves: draws the time string with the DFont's
// colour, size and stroke thickness; setTime cross-fades from the old string to the new one for the morphing
// duration. The string shown is also the view's content description.
package com.bydavy.morpher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bydavy.morpher.font.DFont;

public class DigitalClockView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String time = "", previous;
    private float fraction = 1f;
    private int duration = 300, alpha;
    private ValueAnimator animator;

    public DigitalClockView(Context context) {
        this(context, null);
    }

    public DigitalClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        setFont(new DFont(Color.BLACK, 48, 2));
    }

    public void setFont(DFont font) {
        paint.setColor(font.getColor());
        paint.setTextSize(font.getSize());
        paint.setStrokeWidth(font.getThickness());
        alpha = Color.alpha(font.getColor());
        requestLayout();
        invalidate();
    }

    public void setMorphingDuration(int millis) {
        duration = millis;
    }

    public boolean isMorphingAnimationRunning() {
        return animator != null && animator.isRunning();
    }

    public void setTime(String newTime) {
        if (newTime == null) newTime = "";
        if (newTime.equals(time)) return;
        if (animator != null) animator.cancel();
        boolean resize = newTime.length() != time.length();
        previous = time;
        time = newTime;
        fraction = 0f;
        setContentDescription(newTime);
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        a.addUpdateListener(va -> {
            fraction = (Float) va.getAnimatedValue();
            invalidate();
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator an) {
                if (animator != a) return;
                animator = null;
                previous = null;
                fraction = 1f;
                invalidate();
            }
        });
        animator = a;
        a.start();
        if (resize) requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int w = (int) Math.ceil(paint.measureText(time) + paint.getStrokeWidth()) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(fm.descent - fm.ascent + paint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (previous != null) draw(canvas, previous, 1f - fraction);
        draw(canvas, time, fraction);
    }

    private void draw(Canvas canvas, String text, float opacity) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int left = getPaddingLeft(), top = getPaddingTop();
        float x = left + (getWidth() - left - getPaddingRight() - paint.measureText(text)) / 2f;
        float y = top + (getHeight() - top - getPaddingBottom() - fm.descent - fm.ascent) / 2f;
        paint.setAlpha(Math.round(alpha * opacity));
        canvas.drawText(text, x, y, paint);
    }
}
