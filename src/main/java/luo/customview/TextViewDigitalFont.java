/*
 * Text view that loads a bundled digital-style font from assets and applies it at construction.
 */
package luo.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewDigitalFont extends TextView
{

    public TextViewDigitalFont(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/digital.ttf");
        this.setTypeface(typeFace);
    }

}
