/*
 * An image view that clips its drawing to a rectangle with corners rounded by 20 pixels. onLayout
 * stores the view's size in public fields, and onDraw reads them to build the clip path, so
 * clipping only starts after a layout pass. Below API 18 it switches to a software layer.
 */
package luo.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomRoundAngleImageView extends AppCompatImageView {

    //控件的宽度
    public float viewWidth;

    //控件的高度
    public float viewHeight;

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        useSoftwareLayerOnOldApi();
        useSoftwareLayerOnOldApi();
    }

    /**
     * API 18以下使用软件绘制层
     */
    public final void useSoftwareLayerOnOldApi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);  // 关闭硬件加速
    }


    @Override
    public void onDraw(Canvas canvas) {
        //宽高足够时才按20的圆角裁剪
        if (viewWidth >= 20 && viewHeight > 20) {
            // Each corner is a quadratic curve controlled by the corner point; for a 100x60 view
            // the top-right goes from (80,0) to (100,20).
            Path path = new Path();
            path.moveTo(20, 0);
            path.lineTo(viewWidth - 20, 0);
            path.quadTo(viewWidth, 0, viewWidth, 20);
            path.lineTo(viewWidth, viewHeight - 20);
            path.quadTo(viewWidth, viewHeight, viewWidth - 20, viewHeight);
            path.lineTo(20, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - 20);
            path.lineTo(0, 20);
            path.quadTo(0, 0, 20, 0);
            canvas.clipPath(path);
        }
        // The clip is applied before the image draws, so the image is cut to the path; too-small
        // views draw unclipped.
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Both fields stay 0 until the first layout, which skips clipping.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
