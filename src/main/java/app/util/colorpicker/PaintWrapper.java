/*
 * Holds one anti-aliased Paint per instance. setXfermode installs a Porter-Duff mode on it and
 * returns the wrapper so calls can be chained.
 */
package app.util.colorpicker;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class PaintWrapper {
  public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public PaintWrapper(NoOpArg noOp) {
  }

  public PaintWrapper setXfermode(final PorterDuff.Mode mode) {
      paint.setXfermode(new PorterDuffXfermode(mode));
      return this;
  }
}
