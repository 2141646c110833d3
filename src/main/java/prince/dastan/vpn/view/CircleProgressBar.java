/*
 * Draws a grey full ring and, over it, a round-capped arc that starts at twelve o'clock and sweeps
 * progress percent of a full turn. setProgressWithAnimation moves progress to a target over one
 * second, redrawing on each frame.
 */
package prince.dastan.vpn.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// A ring whose arc, in the set colour, follows the progress (0 to 100)
public class CircleProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width is 8dp converted to pixels, so 16 px at density 2.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.RED);
    }

    public void setColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public void setProgressWithAnimation(float target) {
        // The animation starts from the current value, which may be mid-animation, so a new target
        // continues from where the arc is.
        ValueAnimator animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the full stroke width keeps the half of the stroke drawn outside the oval
        // within the view's bounds.
        float inset = arcPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, trackPaint);
        // -90 degrees is the top, so progress 25 sweeps 90 degrees clockwise to three o'clock.
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, arcPaint);
    }
}
