package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * A SurfaceView's surface comes from the phone's compositor, which Robolectric lacks: here, for
 * the start command, each SurfaceView gets a bitmap of its size once it is laid out
 * (surfaceCreated, surfaceChanged), the app draws into it through lockCanvas and
 * unlockCanvasAndPost, and the view shows the last posted frame where it stands.
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
    @RealObject
    SurfaceView view;
    final BitmapSurfaceHolder holder = new BitmapSurfaceHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // The real layout runs first. The bitmap then takes the laid-out size: a frame of 0,0 to
        // 360,200 gives a 360 by 200 bitmap.
        boolean changed = reflector(SurfaceViewReflector.class, view).setFrame(left, top, right, bottom);
        holder.resize(right - left, bottom - top);
        return changed;
    }

    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        // The last posted frame is drawn after the view's own dispatchDraw, so it lands over
        // whatever that drew.
        reflector(SurfaceViewReflector.class, view).dispatchDraw(canvas);
        holder.drawFrame(canvas);
    }

    /** Waits, two seconds at most, until each shown SurfaceView under root has posted a frame. */
    static void awaitFrames(View root) throws InterruptedException {
        // At most 100 tries of 20 ms, about two seconds. It returns even if some frame never came.
        for (int i = 0; i < 100 && !framesPosted(root); i++) {
            Thread.sleep(20);
        }
    }

    static boolean framesPosted(View view) {
        // A hidden or zero-width SurfaceView never gets a bitmap (resize skips empty sizes), so it
        // is not waited on.
        if (view instanceof SurfaceView && view.isShown() && view.getWidth() > 0) {
            Object shadow = Shadow.extract(view);
            // A SurfaceView with some other shadow has no holder here and counts as posted.
            return !(shadow instanceof ShadowBitmapSurfaceView) || ((ShadowBitmapSurfaceView) shadow).holder.front != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!framesPosted(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);

        @Direct
        void dispatchDraw(Canvas canvas);
    }

    /** One surface: the app draws into back under the lock; each post copies it to front. */
    class BitmapSurfaceHolder extends FakeSurfaceHolder {
        final ReentrantLock lock = new ReentrantLock();
        volatile Bitmap back;
        volatile Bitmap front;
        /** Valid while there is a bitmap to draw into, as a surface is between created and destroyed. */
        final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return back != null;
            }
        };

        void resize(int width, int height) {
            Bitmap old = back;
            // A zero or negative size is ignored. The same size keeps the bitmap and its drawing
            // and fires no callbacks.
            if (width <= 0 || height <= 0 || (old != null && old.getWidth() == width && old.getHeight() == height)) {
                return;
            }
            // The swap waits for any drawer between lockCanvas and unlockCanvasAndPost. front is
            // cleared because the old frame has the old size, so awaitFrames waits for a new one.
            lock.lock();
            back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            front = null;
            lock.unlock();
            // Callbacks run outside the lock and over a copy, so they may lock the canvas or
            // remove themselves. surfaceCreated fires only for the first bitmap.
            for (SurfaceHolder.Callback callback : new ArrayList<>(getCallbacks())) {
                if (old == null) {
                    callback.surfaceCreated(this);
                }
                callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
            }
        }

        @Override
        public Canvas lockCanvas() {
            // The lock is held until unlockCanvasAndPost, and a ReentrantLock must be released by
            // the thread that took it, so both calls must come from one thread. With no bitmap it
            // returns null and releases the lock.
            lock.lock();
            if (back == null) {
                lock.unlock();
                return null;
            }
            return new Canvas(back);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // The dirty rectangle is ignored; the whole bitmap is handed out.
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // A copy, so dispatchDraw on the main thread reads a frame the drawer will not write
            // into next. postInvalidate works from any thread.
            front = back.copy(Bitmap.Config.ARGB_8888, false);
            lock.unlock();
            view.postInvalidate();
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            // back is read once, so a concurrent resize cannot mix two sizes.
            Bitmap surface = back;
            return surface == null ? new Rect() : new Rect(0, 0, surface.getWidth(), surface.getHeight());
        }

        void drawFrame(Canvas canvas) {
            Bitmap frame = front;
            if (frame != null) {
                canvas.drawBitmap(frame, 0, 0, null);
            }
        }
    }
}
