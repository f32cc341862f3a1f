/*
 * Draws the view's drawable clipped to a circle inside a colored ring. onDraw turns the drawable
 * into a bitmap: a BitmapDrawable gives its bitmap directly, and a ColorDrawable is painted into a
 * new bitmap the size of its bounds. That bitmap is wrapped in a clamped BitmapShader and scaled
 * to fill the square inside the border. The border ring is stroked first, then the inner circle is
 * filled with the shader. Other drawable types fall back to normal ImageView drawing.
 */
package luo.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

import luo.speedometergpspro.R;

public class CircleImageView  extends AppCompatImageView {

	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BitmapShader shader;
	private Bitmap bitmap;
	private Matrix shaderMatrix = new Matrix();

	private float borderWidth = dpToPx(15);
	private int borderColor = 0xFF0080FF;

	public CircleImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CircleImageView);
		// index 0: border color, index 1: border width
		borderColor = typedArray.getColor(0, 0);
		// The width is rounded to whole pixels and defaults to 0, so no ring shows when the
		// attribute is absent; the color default of 0 is fully transparent.
		borderWidth = typedArray.getDimensionPixelSize(1, dpToPx(0));

		typedArray.recycle();
	}

	private int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 15 dp at density
		// 2.625 gives 39.375 + 0.5, which becomes 39.
		return (int) (dp * density + 0.5f);
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof ColorDrawable){
			Rect rect = drawable.getBounds();
			int width = rect.right - rect.left;
			int height = rect.bottom - rect.top;
			int color = ((ColorDrawable) drawable).getColor();
			Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawARGB(Color.alpha(color),Color.red(color),Color.green(color),Color.blue(color));
			return bitmap;
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = drawableToBitmap(getDrawable());
		if (bitmap != null) {
			float x = Math.min(getWidth(), getHeight());
			float radius = x / 2;

			// The shader is rebuilt only when the bitmap differs from the cached one, so an
			// unchanged image reuses its shader across frames.
			if (shader == null || !bitmap.equals(this.bitmap)) {
				this.bitmap = bitmap;
				shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			}

			if (shader != null) {
				// Width and height are scaled separately. For example, a 200 px view with a 10 px
				// border and a 90 px wide bitmap gives (200 - 20) / 90 = 2, so the image spans the
				// 180 px inner square.
				float scale = (x - borderWidth * 2) / (float) bitmap.getWidth();
				float vscale = (x - borderWidth * 2) / (float) bitmap.getHeight();
				shaderMatrix.setScale(scale, vscale);
				shader.setLocalMatrix(shaderMatrix);
			}

			fillPaint.setShader(shader);

			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);

			// A stroke is centered on its path, so pulling the radius in by half the width keeps
			// the whole ring inside the view edge.
			canvas.drawCircle(radius, radius, radius - (borderWidth / 2f), borderPaint);
			// After this shift, the inner circle's bounding square starts at the ring's inner
			// edge, and the shader's origin lines up with it.
			canvas.translate(borderWidth, borderWidth);

			canvas.drawCircle(radius - borderWidth, radius - borderWidth, radius - borderWidth, fillPaint);
		} else {
			super.onDraw(canvas);
		}
	}
}
