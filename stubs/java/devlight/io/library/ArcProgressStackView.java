// Stand-in for devlight.io.library.ArcProgressStackView (not served): draws each model as a
// progress arc over its background arc. Member names are the ones the floating view uses.
package devlight.io.library;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class ArcProgressStackView extends View {

    /** One arc: progress in percent, its colour (d) and background colour. */
    public static class e_2 {
        public String title;
        public float progress;
        public int bgColor;
        public int d;

        public e_2(String title, float progress, int bgColor, int color) {
            this.title = title;
            this.progress = progress;
            this.bgColor = bgColor;
            this.d = color;
        }

        /** Sets the progress, kept within 0 to 100. */
        public void a(float progress) {
            this.progress = Math.max(0, Math.min(100, progress));
        }
    }

    public List<e_2> models = new ArrayList<>();
    public boolean w = true;
    public ValueAnimator h = ValueAnimator.ofFloat(0f, 1f);
    public Animator.AnimatorListener i;
    public int F;
    public long m = 350;
    public Interpolator l;
    public int textColor;
    public float animatedFraction = 1f;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ArcProgressStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        h.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setInterpolator(Interpolator interpolator) {
        l = interpolator;
    }

    public void setModels(List<e_2> models) {
        this.models = models;
        invalidate();
    }

    public List<e_2> getModels() {
        return models;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        RectF bounds = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        for (e_2 model : models) {
            paint.setColor(model.bgColor);
            canvas.drawArc(bounds, 135, 270, false, paint);
            paint.setColor(model.d);
            canvas.drawArc(bounds, 135, 270 * model.progress / 100f * animatedFraction, false, paint);
        }
    }
}
