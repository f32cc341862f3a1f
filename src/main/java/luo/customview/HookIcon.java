/*
 * Draws an animated "done" icon: a ring that grows clockwise, followed by a check mark drawn
 * inside it. A linear ValueAnimator runs from 0 to 2 over one second, and each frame is passed to
 * HookIconAnimationListener, which is given this view. onDraw reads progress: up to 1 it draws a
 * partial arc, and above 1 it draws the full ring plus a check mark whose length depends on
 * progress minus 1. onSizeChanged must run first, because arcRect stays null and nothing is drawn
 * until then.
 */
package luo.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.ui.HookIconAnimationListener;

public class HookIcon extends View {

    public Context context;
    public Paint paint;
    public int startAngle;
    public int viewWidth,viewHeight;
    public RectF arcRect;
    public int iconSize;  //图标大小
    public float progress;  // 运动的进度

    public float strokeWidth;
    public ValueAnimator animator;

    public float hookProgress;  // 对号部分的 动画进度
    public float hookThreshold = 0.33f;

    public HookIcon(Context context,AttributeSet attributeSet) {
        super(context,attributeSet,0);
        this.context = context;

        // Converts 24 dp to pixels with rounding. At density 2 this gives 48 px, which serves as
        // the ring radius and the scale for the check mark.
        iconSize = (int) (context.getResources().getDisplayMetrics().density*24+0.5f) ;

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(0xFF2ACAFF);

        paint.setStrokeCap(Paint.Cap.SQUARE);

        strokeWidth = 7;
        paint.setStrokeWidth(strokeWidth);

        startAngle = 270;

        // The first half of the range (0 to 1) draws the ring and the second half (1 to 2) draws
        // the check mark, so each gets about 500 ms.
        animator = ValueAnimator.ofFloat(0,2);
        animator.setDuration(1000);
        animator.addUpdateListener(new HookIconAnimationListener(this));
        animator.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(paint == null || arcRect == null)
            return;

        canvas.save();
        if(progress > 1){
            canvas.rotate(startAngle+360, viewWidth/2 , viewHeight/2);
            canvas.drawArc(arcRect,0,360,false,paint);
        }else {
            // The rotation and the arc start cancel out, so the arc always starts at the top (270
            // degrees) and grows clockwise. For progress 0.25 the sweep is 90, the rotation is
            // 360, and the arc runs from 270 to 360 on screen.
            int sweepAngle = (int) (360*progress);
            canvas.rotate(startAngle +sweepAngle, viewWidth/2 , viewHeight/2);
            canvas.drawArc(arcRect,360-sweepAngle,sweepAngle,false,paint);
        }
        canvas.restore();

        if(progress > 1){
            hookProgress = progress -1;
            Path path = new Path();
            // The check mark starts 0.53 × iconSize left of centre and 0.05 × iconSize below it,
            // so it fits inside the ring.
            float oringinX = (float) ( viewWidth/2 - iconSize*0.53),oringinY = (float) ( viewHeight/2 + iconSize*0.05);
            path.moveTo(oringinX,oringinY);
            float lineOnePartLength =(float) (iconSize*0.35);    // 对号折线  左右长度相等
            float lineTotalLength = lineOnePartLength*2;

            // The first third of the check time draws the short down-right stroke at 45 degrees.
            // For example, hookProgress 0.165 draws half of lineOnePartLength.
            if(hookProgress < hookThreshold){
                float x = oringinX +(hookProgress / hookThreshold)*lineOnePartLength;
                float y = oringinY +(hookProgress / hookThreshold)*lineOnePartLength;
                path.lineTo(x,y);
                canvas.drawPath(path,paint);
            }else{

                float x = oringinX +lineOnePartLength;
                float y = oringinY +lineOnePartLength;
                path.lineTo(x,y);
                // The remaining two thirds draw the up-right stroke, which reaches twice
                // lineOnePartLength in both x and y. With iconSize 48 the legs are 16.8 and 33.6,
                // so the pen moves at nearly the same speed on both strokes.
                x += (hookProgress - hookThreshold)/(1-hookThreshold)* lineTotalLength;
                y -= (hookProgress - hookThreshold)/(1-hookThreshold)* lineTotalLength;
                path.lineTo(x,y);
                canvas.drawPath(path,paint);
            }
        }

    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // A square of side 2 × iconSize centred in the view, rebuilt on every size change.
        arcRect = new RectF();
        arcRect.left = viewWidth/2 - iconSize;
        arcRect.top = viewHeight/2  - iconSize;
        arcRect.right = viewWidth/2 + iconSize;
        arcRect.bottom = viewHeight/2 + iconSize;
    }


}
