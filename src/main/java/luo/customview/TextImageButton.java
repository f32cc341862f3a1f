/*
 * An ImageButton that paints a text string over its own image. Each setter stores a value and
 * calls invalidate, so the next onDraw repaints the text with the current colour, size and
 * alignment. Placement uses drawWidth and drawHeight, which this class never assigns; they are
 * package-private and stay 0 until set from outside.
 */
package luo.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

public class TextImageButton
extends ImageButton
{
	private String text = "";
	private int color = 0;
	private float textSize = 0.0F;
	int drawWidth = 0;
	int drawHeight = 0;
	TextImageButton self;
	private int textAlign = 0;
	
	public TextImageButton (Context context, AttributeSet attrs)	{
		super (context, attrs);
		// Lets onDraw run, so the text is painted over the image.
		setWillNotDraw (false);
		self = this;
		ViewTreeObserver vto = self.getViewTreeObserver();
		vto.addOnGlobalLayoutListener (new GlobalLayoutListener (this));
	}
	
	
	@Override
	protected void onDraw (Canvas canvas)
	{
		super.onDraw (canvas);
		//draw text
		Paint paint = new Paint();
		paint.setSubpixelText (true);
		paint.setDither (true);
		paint.setAntiAlias(true);
		paint.setColor (this.color);
		paint.setTextSize (textSize);
		Rect textbounds = new Rect();
		paint.getTextBounds (text, 0, text.length(), textbounds);
		
		// Alignment 0 centres the text at half the width, with its baseline at 65% of the height
		// (drawHeight 100 gives y 65). Alignments 1 and 2 pin it to the right or left edge at 70%,
		// padded with a space. Any other value draws no text.
		switch (textAlign)	{
			case 0:
				paint.setTextAlign (Paint.Align.CENTER);
				canvas.drawText (text, (drawWidth/2), (drawHeight * 0.65F), paint);
				break;
			case 1:
				paint.setTextAlign (Paint.Align.RIGHT);
				canvas.drawText (text + " ", drawWidth, (drawHeight * 0.7F), paint);
				break;
			case 2:
				paint.setTextAlign (Paint.Align.LEFT);
				canvas.drawText (" " + text, 0, (drawHeight * 0.7F), paint);
				break;
		}
		
	}
	
	public void setColor (int color)
	{
		this.color  = color;
		invalidate();
	}

	public void setText (String text)
	{
		this.text = text;
		invalidate();
	}

	public void setTextAlign (int position)
	{
		this.textAlign = position;
		invalidate();
	}

	public void setTextSize (float size)
	{
		this.textSize = size;
		invalidate();
	}
}
