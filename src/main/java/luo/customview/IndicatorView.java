/*
 * Draws a row of dots as a page indicator. The dot at curIndex is drawn in the accent colour and
 * the others in gray. onMeasure centres the row using count, so setIndicatorCount should be called
 * before the view is measured. setCurIndicatorIndex redraws the view immediately.
 */
package luo.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import luo.speedometergpspro.R;

public class IndicatorView extends View {

    public Paint paint;
    public int curIndex=0;
    public int count=0;

    public int startX;
    public int centerY;

    public int spacing=30;

    public int activeColor =Color.WHITE,
            inactiveColor =Color.BLACK;


    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        activeColor = context.getResources().getColor(R.color.colorAccent);
        inactiveColor= context.getResources().getColor(R.color.gray);

    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = startX;
        for(int i =0 ;i<count;i++){
            // x advances before each dot is drawn, so the first centre is at startX + spacing.
            x +=spacing;
            if(i == curIndex)
                paint.setColor(activeColor);
            else paint.setColor(inactiveColor);
            // The radius is a fixed 10 px, which leaves 10 px gaps between dots at a spacing of
            // 30.
            canvas.drawCircle(x,centerY,10,paint);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // For width 300, count 3 and spacing 30: startX = (300 − 120) / 2 = 90, giving dots at
        // 120, 150 and 180, centred on 150.
        startX =(widthSize - (count+1)*spacing)/2;
        centerY = heightSize/2;
        setMeasuredDimension(widthSize,heightSize);

    }

    public void setCurIndicatorIndex(int index){
        // An index outside 0 to count − 1 leaves every dot in the inactive colour.
        this.curIndex = index;
        invalidate();
    }

    public void setIndicatorCount(int count){
        this.count = count;
    }
}
