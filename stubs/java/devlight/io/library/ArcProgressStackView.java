// Stand-in for devlight.io.library.ArcProgressStackView (not served): draws each model as a
// progress arc over its background arc, animated by progressAnimator.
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

    /** One arc: progress in percent, its colour and background colour. */
    public static class Model {
        public float progress;
        public int bgColor;
        public int color;

        public Model(String title, float progress, int bgColor, int color) {
            this.progress = progress;
            this.bgColor = bgColor;
            this.color = color;
        }

        /** Sets the progress, kept within 0 to 100. */
        public void setProgress(float progress) {
            this.progress = Math.max(0, Math.min(100, progress));
        }
    }

    public List<Model> models = new ArrayList<>();
    public boolean animated = true;
    public ValueAnimator progressAnimator = ValueAnimator.ofFloat(0f, 1f);
    public Animator.AnimatorListener animatorListener;
    /** The model being dragged, -2 for none; this stand-in takes no touch. */
    public int actionMoveModelIndex;
    public long animationDuration = 350;
    public Interpolator interpolator;
    public float animatedFraction = 1f;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ArcProgressStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /** Colour of the model titles, which this stand-in does not draw. */
    public void setTextColor(int color) {
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setModels(List<Model> models) {
        this.models = models;
        invalidate();
    }

    public List<Model> getModels() {
        return models;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        // All models share one rectangle, so later arcs are drawn over earlier ones, whereas the
        // library stacks them as separate rings.
        RectF bounds = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        for (Model model : models) {
            paint.setColor(model.bgColor);
            canvas.drawArc(bounds, 135, 270, false, paint);
            paint.setColor(model.color);
            canvas.drawArc(bounds, 135, 270 * model.progress / 100f * animatedFraction, false, paint);
        }
    }
}
