/*
 * Builds and drives the speedometer overlay. The constructor inflates the layout, adds it to the
 * window manager as a non-focusable overlay, attaches the tap and drag handler and a one-time
 * placement listener, sets up a single-arc progress model, then applies stored preferences.
 * updateSpeed writes the number and restarts the arc animation, while updatePrefs reapplies
 * opacity, colour and size and can run again whenever settings change. The inner touch listener
 * owns the dim and undim animators and the drag state, and saves the snapped position to the same
 * preference the placement listener reads back.
 */
package floatwindow;

import app.util.AnalyticsLogger;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import devlight.io.library.ArcProgressStackView;

import java.util.ArrayList;

import luo.floatingwindow.FloatWindowService;
import luo.speedometergpspro.R;

public class FloatingView {
    public RelativeLayout speedometerLayout;
    /**
     * Screen size in pixels as given by the caller; first placement and edge snapping both measure
     * against it.
     */
    public Point screenSize;
    public FloatWindowService service;
    public WindowManager windowManager;
    /**
     * The inflated overlay root; it is the view added to the window manager, and its
     * WindowManager.LayoutParams are read back by every method that moves, fades or resizes the
     * window.
     */
    public View rootView;
    public ArcProgressStackView arcView;
    public TextView speedText;
    public TextView unitsText;

    public FloatingView(FloatWindowService floatWindowService, Point point) {
        this.screenSize = point;
        this.service = floatWindowService;
        // The null check before addView allows for this lookup returning nothing.
        this.windowManager = (WindowManager) floatWindowService.getSystemService("window");
        // Inflating with a null parent means the root's own layout attributes are not applied; the
        // window params built below size it instead.
        this.rootView = LayoutInflater.from(this.service).inflate(R.layout.floating_us, (ViewGroup) null, false);
        this.speedometerLayout = (RelativeLayout) this.rootView.findViewById(R.id.speedometer);
        this.arcView = (ArcProgressStackView) this.rootView.findViewById(R.id.arcview);
        this.speedText = (TextView) this.rootView.findViewById(R.id.speed);
        this.unitsText = (TextView) this.rootView.findViewById(R.id.speedUnits);
        Typeface typeface = ResourcesCompat.getFont(floatWindowService, R.font.customfontbold);
        this.speedText.setTypeface(typeface);
        this.unitsText.setTypeface(typeface);
        // The window wraps its content. On API 26 and above it uses the application-overlay type,
        // and below that the older system alert type. Flag 8 makes the window not focusable so keys still
        // reach the app underneath; -3 is a translucent pixel format.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // Opacity is stored as a percentage, so 80 becomes an alpha of 0.8.
        layoutParams.alpha = AnalyticsLogger.getOpacity(this.service) / 100.0f;
        if (this.windowManager != null) {
            try {
                // Any failure to add is swallowed and leaves the view detached, in which case
                // later updateViewLayout calls end in their IllegalArgumentException handlers.
                this.windowManager.addView(this.rootView, layoutParams);
            } catch (Exception e) {
            }
        }
        // The touch listener is created after addView because its constructor reads the window
        // layout params from rootView to seed its animators' alpha.
        this.rootView.setOnTouchListener(new FloatingTouchListener());
        Point point2 = this.screenSize;
        if (this.rootView != null) {
            // Placement waits for the first global layout because the view's width is unknown
            // until it has been measured.
            this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new FloatViewLayoutListener(this, point2));
        }
        ArrayList arrayList = new ArrayList();
        // A single model with an empty title and zero progress; updateSpeed and updatePrefs both
        // address it as index 0.
        arrayList.add(new ArcProgressStackView.Model("", 0.0f, ContextCompat.getColor(this.service, R.color.colorPrimary), ContextCompat.getColor(this.service, R.color.colorAccent)));
        // Transparent arc text keeps the arc from drawing a readable label of its own beside
        // speedText.
        this.arcView.setTextColor(ContextCompat.getColor(this.service, android.R.color.transparent));
        this.arcView.setInterpolator(new FastOutSlowInInterpolator());
        this.arcView.setModels(arrayList);
        // Runs last because it recolours the arc model, which only exists once setModels has been
        // called.
        updatePrefs();
    }

    /**
     * Shows the integer speed i as text and sets the arc's progress to f, then restarts the arc
     * animation when the arc has animation enabled.
     */
    public void updateSpeed(int i, float f) {
        if (this.speedText != null) {
            this.speedText.setText(Integer.toString(i));
            this.arcView.getModels().get(0).setProgress(f);
            ArcProgressStackView arcProgressStackView = this.arcView;
            // A running animation is cancelled with its listener detached first, so the cancel
            // does not reach that listener; duration and interpolator are then reapplied before
            // the animator starts again.
            if (arcProgressStackView.animated) {
                if (arcProgressStackView.progressAnimator != null) {
                    if (arcProgressStackView.progressAnimator.isRunning()) {
                        if (arcProgressStackView.animatorListener != null) {
                            arcProgressStackView.progressAnimator.removeListener(arcProgressStackView.animatorListener);
                        }
                        arcProgressStackView.progressAnimator.cancel();
                    }
                    arcProgressStackView.actionMoveModelIndex = -2;
                    arcProgressStackView.progressAnimator.setDuration(arcProgressStackView.animationDuration);
                    arcProgressStackView.progressAnimator.setInterpolator(arcProgressStackView.interpolator);
                    if (arcProgressStackView.animatorListener != null) {
                        // Removing before adding keeps the listener from being registered twice
                        // across repeated updates.
                        arcProgressStackView.progressAnimator.removeListener(arcProgressStackView.animatorListener);
                        arcProgressStackView.progressAnimator.addListener(arcProgressStackView.animatorListener);
                    }
                    arcProgressStackView.progressAnimator.start();
                }
            }
        }
    }

    /**
     * Reapplies the stored opacity, speed colour and speedometer size to the existing view; each
     * value is set outright, not accumulated, so repeated calls give the same result.
     */
    public void updatePrefs() {
        System.out.println("FloatingView:updatePrefs");
        if (this.rootView != null) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) this.rootView.getLayoutParams();
            layoutParams.alpha = AnalyticsLogger.getOpacity(this.service) / 100.0f;
            try {
                this.windowManager.updateViewLayout(this.rootView, layoutParams);
            } catch (IllegalArgumentException e) {
            }
        }
        if (this.speedometerLayout != null && this.speedText != null && this.unitsText != null) {
            int speedColor = AnalyticsLogger.getSpeedColor(this.service);
            this.arcView.getModels().get(0).color = speedColor;
            this.speedText.setTextColor(speedColor);
            // The unit text takes the speed colour only on API 16 and lower; on newer versions it
            // keeps its existing colour.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                this.unitsText.setTextColor(speedColor);
            }
            // Size is a scale factor where 1.0 gives 30 sp speed text, 15 sp unit text and an 80
            // dp square speedometer.
            float speedometerSize = AnalyticsLogger.getSpeedometerSize(this.service);
            this.speedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0f * speedometerSize);
            this.unitsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, speedometerSize * 15.0f);
            ViewGroup.LayoutParams layoutParams2 = this.speedometerLayout.getLayoutParams();
            // Converts dp to px with rounding: at scale 1.5 and density 2.0, 80 × 1.5 × 2.0 + 0.5
            // gives 240 px for both width and height.
            layoutParams2.width = (int) ((this.service.getResources().getDisplayMetrics().density * (80.0f * speedometerSize)) + 0.5f);
            layoutParams2.height = (int) ((this.service.getResources().getDisplayMetrics().density * (speedometerSize * 80.0f)) + 0.5f);
            this.speedometerLayout.setLayoutParams(layoutParams2);
        }
    }

    /**
     * Tells a tap from a drag on the overlay: a tap toggles a dim-then-restore animation, and a
     * drag moves the window, then on release slides it to the nearer side edge and saves the
     * position.
     */
    public class FloatingTouchListener implements View.OnTouchListener {
        /**
         * The dim and undim sequence last started; a tap while it is still started cancels it.
         */
        public AnimatorSet fadeSet;
        public ValueAnimator dimAnimator;
        public ValueAnimator undimAnimator;
        /**
         * Alpha at the moment the sequence started, restored at once if a tap cancels it partway.
         */
        public float savedAlpha;
        /**
         * Window position at ACTION_DOWN; during a drag the window sits at this position plus the
         * pointer's raw offset since the press.
         */
        public int startX;
        public int startY;
        public float downRawX;
        public float downRawY;
        public final FloatingView floatingView;
        /**
         * Press start time, compared with the long-press timeout to end tap detection.
         */
        public long downTime;
        public boolean isTap;

        public FloatingTouchListener() {
            this.floatingView = FloatingView.this;
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) FloatingView.this.rootView.getLayoutParams();
            // Both animators capture the alpha in effect when this listener is built: one dims
            // from it to 0.1, and the other later restores it.
            this.dimAnimator = ValueAnimator.ofFloat(layoutParams.alpha, 0.1f);
            this.dimAnimator.setInterpolator(new FastOutSlowInInterpolator());
            this.dimAnimator.setDuration(100L);
            this.dimAnimator.addUpdateListener(new AlphaUpdateListener(this, layoutParams));
            // The undim animator is a clone, so it shares the interpolator, duration and alpha listener;
            // only its values and its 5 s delay differ.
            this.undimAnimator = this.dimAnimator.clone();
            this.undimAnimator.setFloatValues(0.1f, layoutParams.alpha);
            this.undimAnimator.setStartDelay(5000L);
        }

        @Override // android.view.View.OnTouchListener
        public boolean onTouch(View view, MotionEvent motionEvent) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) FloatingView.this.rootView.getLayoutParams();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.downRawX = motionEvent.getRawX();
                    this.downRawY = motionEvent.getRawY();
                    this.startX = layoutParams.x;
                    this.startY = layoutParams.y;
                    this.downTime = System.currentTimeMillis();
                    // The tap flag is cleared once the pointer moves or the press lasts too long.
                    this.isTap = true;
                    // Returning true on ACTION_DOWN is what lets this view receive the move and up
                    // events that follow.
                    return true;
                case MotionEvent.ACTION_UP:
                    // A release counts as a tap only if the flag survived and the press lasted no
                    // longer than the long-press timeout; anything else is treated as the end of a
                    // drag.
                    if (this.isTap && System.currentTimeMillis() - this.downTime <= ViewConfiguration.getLongPressTimeout()) {
                        // A tap during the sequence, including its 5 s wait, cancels it and
                        // restores the saved alpha; otherwise a tap starts it: dim to 0.1 in 100
                        // ms, wait, then restore.
                        if (this.fadeSet != null && this.fadeSet.isStarted()) {
                            this.fadeSet.cancel();
                            layoutParams.alpha = this.savedAlpha;
                            try {
                                FloatingView.this.windowManager.updateViewLayout(FloatingView.this.rootView, layoutParams);
                            } catch (IllegalArgumentException e) {
                            }
                        } else {
                            this.savedAlpha = layoutParams.alpha;
                            this.fadeSet = new AnimatorSet();
                            // play(a).before(b) starts the undim animator only after the dim
                            // animator has finished.
                            this.fadeSet.play(this.dimAnimator).before(this.undimAnimator);
                            this.fadeSet.start();
                        }
                    } else {
                        FloatingView floatingView = this.floatingView;
                        Point point = floatingView.screenSize;
                        WindowManager.LayoutParams layoutParams2 = (WindowManager.LayoutParams) floatingView.rootView.getLayoutParams();
                        // snap to the nearer horizontal screen edge
                        int endX;
                        // Compares the window's centre with the screen's centre: on a 1080 px
                        // screen, a 200 px window at x = 500 has its centre at 600, which is at
                        // least 540, so it ends at x = 880; at x = 300 the centre is 400 and it
                        // ends at 0.
                        if (layoutParams2.x + (floatingView.rootView.getWidth() / 2) >= point.x / 2) {
                            endX = point.x - floatingView.rootView.getWidth();
                        } else {
                            endX = 0;
                        }
                        System.out.println(new StringBuilder("FloatingView").append(":screenSize=").append(point.x).append("x").append(point.y).toString());
                        System.out.println(new StringBuilder("FloatingView").append(":mFloatingView=").append(floatingView.rootView.getWidth()).append("x").append(floatingView.rootView.getHeight()).toString());
                        System.out.println(new StringBuilder("FloatingView").append(":mSpeedometerView=").append(floatingView.speedometerLayout.getWidth()).append("x").append(floatingView.speedometerLayout.getHeight()).toString());
                        System.out.println("FloatingView:endX=" + endX);
                        // Saves the "side,fraction" format the placement listener reads, with the
                        // side taken from endX before the slide runs; y = 480 on a 1920 px tall
                        // screen stores 0.25.
                        AnalyticsLogger.getPrefEditor(floatingView.service).putString("pref_floating_location", (endX == 0 ? "true" : "false") + "," + ((float) layoutParams2.y / point.y)).apply();
                        // Slides x over 300 ms from its current value to the edge through
                        // FloatPositionListener; y stays where the drag left it.
                        ValueAnimator animator = ValueAnimator.ofInt(layoutParams2.x, endX).setDuration(300L);
                        animator.setInterpolator(new LinearOutSlowInInterpolator());
                        animator.addUpdateListener(new FloatPositionListener(floatingView));
                        animator.start();
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = motionEvent.getRawX() - this.downRawX;
                    float deltaY = motionEvent.getRawY() - this.downRawY;
                    // With the 10 px threshold, a 6 px jitter stays a tap and an 11 px move on
                    // either axis starts a drag; once cleared, the flag stays false until the next
                    // ACTION_DOWN.
                    if ((this.isTap && (Math.abs(deltaX) > 10.0f || Math.abs(deltaY) > 10.0f)) || System.currentTimeMillis() - this.downTime > ViewConfiguration.getLongPressTimeout()) {
                        this.isTap = false;
                    }
                    if (!this.isTap) {
                        // The position follows the total offset since ACTION_DOWN rather than
                        // per-event deltas, so the truncation by the int cast does not build up
                        // across events.
                        layoutParams.x = (int) (deltaX + this.startX);
                        layoutParams.y = (int) (this.startY + deltaY);
                        try {
                            FloatingView.this.windowManager.updateViewLayout(FloatingView.this.rootView, layoutParams);
                        } catch (IllegalArgumentException e) {
                        }
                    }
                    return true;
                default:
                    // Any other action, ACTION_CANCEL included, is not consumed and triggers no
                    // snap or save.
                    return false;
            }
        }
    }
}
