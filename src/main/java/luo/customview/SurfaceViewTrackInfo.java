/*
 * Draws a live track summary on a transparent SurfaceView: a status line, a duration box, a
 * distance box and up to six rows of labelled values. surfaceChanged derives the sizes and
 * rectangles from the surface width, scaled against a 640-pixel reference, and decodes and scales
 * the icons. Only then does it set ready and start a RefreshThread that calls showInfo, sleeping
 * about a second between frames. showInfo reads the shared track, GPS and heading state, converts
 * it to the chosen unit system, formats six strings and paints the frame. It and releaseBitmaps
 * lock on the view, so a redraw never meets half-built layout or recycled icons; taps rotate the
 * rows when not all six fit, and surfaceDestroyed stops the thread, the compass listener and the
 * icons.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import app.utils.AppHelper;
import app.track.TrackStats;
import app.gps.GpsTracker;
import app.sensor.AzimuthSensor;
import app.base.SpeedUnit;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

import luo.app.App;
import luo.speedometergpspro.R;

/**
 * Acts as its own surface callback, touch listener, gesture listener and compass listener, so
 * lifecycle, input and heading events all land on this one object.
 */
public class SurfaceViewTrackInfo extends SurfaceView implements SurfaceHolder.Callback,
        View.OnTouchListener, GestureDetector.OnGestureListener, AzimuthSensor.AzimuthListener {
    public static final int zero = 0;
    /**
     * scale is the surface width divided by referenceWidth, set in surfaceChanged; scaleRatio
     * copies it, and icons are drawn at half of it.
     */
    public float scale = 1.0F;    //比例
    public float scaleRatio = 1.0F;    //实际比例
    /**
     * 1 selects km/h, km and metres, 2 selects mph, miles and feet, and any other value selects
     * knots and nautical miles.
     */
    public int unitMode = 1;
    /**
     * Only read under nautical units, where 5 keeps altitude in metres and any other value shows
     * feet.
     */
    public int mode = 1;
    public float speedFactor = 1;    //速度因子

    public float altitudeFactor = 1; //海拔换算因子
    public String speedUnit = "KM/H"; //速度单位
    public String distanceUnit = "KM";    //距离单位
    public String altitudeUnit = "M";    //海拔单位
    public DateFormat dateFormat = null;
    /**
     * Snapshot of the track stats taken in each showInfo call; a startTime of 0 means no track has
     * started, and the date, altitude and location rows then show dashes.
     */
    public long startTime = 0;
    public long duration;
    public float distance = 0;
    public float avgSpeed = 0;
    public float maxSpeed = 0;
    public double altitude = 0;
    public Resources resources;
    public SurfaceHolder holder;
    public Canvas canvas;
    public Paint paint;
    public PaintFlagsDrawFilter drawFilter;
    /**
     * icons, labels and values share one index: 0 start time, 1 max speed, 2 average speed, 3
     * altitude, 4 heading, 5 location.
     */
    public Bitmap[] icons = new Bitmap[6]; //图标列表
    public Bitmap durationIcon; //运动时间
    public Bitmap distanceIcon; //运动距离
    public String[] labels =  new String[6]; //标签列表
    public String[] values = new String[6]; //值列表

    public float width;
    public float height;
    /**
     * Item shown in the first visible row; row i shows item (currentPointer + i) % 6.
     */
    public int currentPointer =  0;
    public float baseMargin = 10;
    /**
     * Evaluated at construction while scale is still 1, giving 10; surfaceChanged recomputes it
     * from the real scale.
     */
    public float margin = baseMargin * scale;
    public float leftMargin;
    public float rightEdge;
    public RectF durationRect;
    public RectF distanceRect;
    public float padding = 1;
    public float baseIconSize = 20;
    public float iconSize = baseIconSize;
    public float smallTextSize = 1;
    public float statusTextHeight = 1;
    public float statusY;
    public float durationWidth = 1;   //时间区宽度
    public float rowWidth = 1;  //行宽度
    public float rowSpacing = 1;        //行高度
    public float rowGap = 1;
    public float unitTextSize = 1;
    public float unitWidth = 1;
    /**
     * Measured widths of unit text; showInfo copies one into unitWidth so the distance number ends
     * clear of its unit.
     */
    public float kmWidth;
    public float miWidth;
    public float nmiWidth;
    public float rowHeight = 1;
    /**
     * One rectangle per visible row, rebuilt in surfaceChanged; showInfo reads indexes 0 to
     * visibleCount - 1 from it.
     */
    public ArrayList<RectF> rowRects = new ArrayList<>();
    public float bigTextSize = 1;
    public float valueTextSize = 1;
    public float labelTextSize = 1;
    public float rowLabelSize = 1;
    public float bigTextHeight = 1;
    public float valueTextHeight = 1;
    public float labelTextHeight = 1;
    public float rowLabelHeight = 1;
    /**
     * Halved and scaled to give padding, which is also each row's height: 50 px at the 640-pixel
     * reference width.
     */
    public float basePadding = 100;
    public float referenceWidth = 640;
    public GestureDetector gestureDetector;
    public SpeedUnit tracker;
    public TrackStats trackData;
    public GpsTracker gpsInfo;
    public float dotSize = 1;
    /**
     * Rows that fit below the top boxes, 0 to 6, set in surfaceChanged; below 6, taps rotate which
     * items are shown.
     */
    public int visibleCount = 6; //可见个数
    /**
     * textTypeface is assigned only when the language ends with "en"; otherwise it stays null, and
     * Paint.setTypeface(null) falls back to the default face.
     */
    public Typeface digitalTypeface;
    public Typeface textTypeface;
    public float headerHeight = 1;
    /**
     * Null while no refresh thread runs; surfaceChanged starts one only when it is null.
     */
    public RefreshThread refreshThread = null;
    public int colorWhite;
    public int colorBlack;
    public int colorRed;
    /**
     * Set true only at the end of a completed layout and cleared by releaseBitmaps; showInfo draws
     * nothing while it is false.
     */
    public boolean ready = false;
    public AzimuthSensor sensorListener = null;
    public float heading = 0;

    /**
     * Called by AzimuthSensor; when that object has no sensor, the GPS bearing is used, so the
     * heading row still changes on devices without a compass.
     */
    @Override
    public void onAzimuth(float azimuth) {
        if (sensorListener.sensor != null) {
            //传感器可用
            heading = azimuth;
        } else {
            //传感器不可用
            heading = gpsInfo.bearing;
        }
    }

    /**
     * Redraws, then sleeps interval milliseconds, until stopped is set; the flag is checked only
     * between frames, so a draw already under way still finishes.
     */
    public class RefreshThread extends Thread {
        public boolean stopped = false;
        public int interval = 1000;

        public RefreshThread(int interval) {
            this.interval = interval;
        }

        @Override
        public void run() {
            System.out.println("SurfaceViewTrackInfo:thread start");
            while (!stopped) {
                showInfo();
                try {
                    // Interruptions and any other exception from sleep are swallowed; only the
                    // stopped flag ends the loop.
                    Thread.sleep(interval);    //休眠
                } catch (Exception ex) {}
            }
            System.out.println("SurfaceViewTrackInfo:thread exit_app");
        }
    }


    public SurfaceViewTrackInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Z-order on top plus a TRANSPARENT pixel format puts the surface above the window and
        // lets regions cleared each frame show what lies beneath.
        setZOrderOnTop(true);
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);
        setFocusable(true);
        paint = new Paint();
        paint.setSubpixelText(true);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Set on every locked canvas, so anti-aliasing and bitmap filtering apply to all draw
        // calls regardless of which paint is used.
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        //获取语言
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        System.out.println("language=" + language);
        //设置字库
        digitalTypeface = ResourcesCompat.getFont(context,R.font.digital);
        // Compares the locale's language code, so only English locales switch labels to the
        // digital face.
        if (language.endsWith("en")) {
            textTypeface=digitalTypeface;
        }
        // Default date and time style for the device locale, used for the start time row.
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.DEFAULT,
                DateFormat.DEFAULT, locale);
        // Track, stats and GPS objects all come from App.instance, so the application object must
        // exist before this view is inflated.
        tracker = App.instance.getMapManager();
        trackData = tracker.getTrackStats();
        gpsInfo = tracker.getGpsTracker();
        resources = getResources();
        gestureDetector = new GestureDetector(this);
        setOnTouchListener(this);
        setFocusable(true);
        setClickable(true);
        setLongClickable(true);
        //设置长按侦测
        gestureDetector.setIsLongpressEnabled(true);
        // Order here must match the value slots filled in showInfo and the icon order decoded in
        // surfaceChanged.
        labels[0] = resources.getString(R.string.label_start_time);
        labels[1] = resources.getString(R.string.label_max_speed);
        labels[2] = resources.getString(R.string.label_avg_speed);
        labels[3] = resources.getString(R.string.label_altitude);
        labels[4] = resources.getString(R.string.heading);
        labels[5] = resources.getString(R.string.location);

        // 创建传感器监听器、指南针监听器
        sensorListener = new AzimuthSensor(context);
        // Routes azimuth updates to onAzimuth; the sensor itself is registered later, in
        // surfaceChanged.
        sensorListener.listener = this;

        //更新颜色
        colorWhite = resources.getColor(R.color.white);
        colorBlack = resources.getColor(R.color.black);
        colorRed = resources.getColor(R.color.red);

    }

    /**
     * 显示信息
     */
    public final void showInfo() {
        // Same monitor as releaseBitmaps and the layout block in surfaceChanged, so the refresh
        // thread and the UI thread never draw while sizes or icons are being replaced.
        synchronized (this) {
            // Drawing before layout would hit null rectangles, and drawing after releaseBitmaps
            // would use recycled bitmaps.
            if(!ready){
                return;
            }
            // Unit table is recomputed every frame, so a change to unitMode shows on the next
            // refresh; for example 100 km/h with unitMode 2 displays as 62.14 MPH.
            if (unitMode == 1) {
                speedFactor = 1;
                altitudeFactor = 1;
                speedUnit = "KM/H";
                distanceUnit = "KM";
                altitudeUnit = "M";
                unitWidth = kmWidth;
            } else if (unitMode == 2) {
                speedFactor = 0.62137f;
                altitudeFactor = 3.28f;
                speedUnit = "MPH";
                distanceUnit = "MI";
                altitudeUnit = "FT";
                unitWidth = miWidth;
            } else {
                // Nautical branch: 100 km/h times 0.53996 displays as 54.00 KNOT.
                speedFactor = 0.53996f;
                speedUnit = "KNOT";
                distanceUnit = "N MI";
                unitWidth = nmiWidth;
                if (mode == 5) {
                    altitudeFactor = 1;
                    altitudeUnit = "M";
                } else {
                    altitudeFactor = 3.28f;
                    altitudeUnit = "FT";
                }
            }
            // Speeds are multiplied by 3.6 and distance divided by 1000 to reach the km/h and km
            // base that the factors above convert from; duration is integer-divided by 1000 before
            // formatDuration.
            startTime = trackData.getStartTime();
            avgSpeed = trackData.getAvgSpeed() * 3.6f;
            distance = trackData.getTotalDistance() / 1000.0f;
            duration = trackData.getDuration() / 1000;
            maxSpeed = trackData.getMaxSpeed() * 3.6f;
            // The altitude row shows the track's maximum altitude, not the current one.
            altitude = trackData.getMaxAltitude();
            //格式化
            if (startTime == 0L) {
                // Placeholders before a track starts; the altitude placeholder still carries the
                // current unit.
                values[0] = "------";
                values[3] = "--- " + altitudeUnit;
                values[5] = "------";
            } else {
                values[0] = dateFormat.format(startTime);
                values[3] = new StringBuilder().append(
                        String.format(Locale.ENGLISH, "%.2f", altitude
                                * altitudeFactor)).append(" ").append(
                        altitudeUnit).toString();
                // Latitude then longitude, six decimals each, each after a symbol glyph.
                values[5] = String.format(Locale.ENGLISH,
                        "\u25d2%.6f°" + " \u25d0%.6f°",
                        gpsInfo.getLatitude(), gpsInfo.getLongitude());

            }
            // Speed rows always show numbers, even before a track starts, for example "0.00 KM/H".
            values[1] = String.format(Locale.ENGLISH, "%.2f", maxSpeed * speedFactor) + " " + speedUnit;
            values[2] = String.format(Locale.ENGLISH, "%.2f", avgSpeed * speedFactor) + " " + speedUnit;
            // Two-decimal heading followed by the direction word AppHelper.getDirection gives for
            // it.
            values[4] = String.format(Locale.ENGLISH, "%.2f", heading) + "°"
                + AppHelper.getDirection(resources, heading);
            //绘制
            try {
                // lockCanvas can return null when the surface is not ready; the resulting
                // exception ends in the empty catch, and the finally block skips unlocking a null
                // canvas.
                canvas = holder.lockCanvas();
                canvas.setDrawFilter(drawFilter);
                // Clears the whole surface to transparent first, or the previous frame would
                // remain visible behind the translucent boxes.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                paint.setColor(colorWhite);
                paint.setTypeface(textTypeface);
                paint.setTextAlign(Paint.Align.CENTER);

                paint.setTextSize(smallTextSize);
                //绘制标题
                paint.setFakeBoldText(false);
                // Only one status is shown, by priority: paused, then GPS disabled (both red),
                // then fix or searching (white).
                if (tracker.paused) {
                    //暂停中
                    paint.setColor(colorRed);
                    canvas.drawText(resources.getString(R.string.paused),
                            width * 0.5f, statusY, paint);
                } else if (!gpsInfo.isGpsEnabled()) {
                    //GPS未开启
                    paint.setColor(colorRed);
                    canvas.drawText(resources.getString(R.string.GPS_is_disabled),
                            width * 0.5f, statusY, paint);
                } else if (gpsInfo.hasFix()) {
                    //信号正常
                    paint.setColor(colorWhite);
                    canvas.drawText(
                            resources.getString(R.string.Satellite_signal_is_normal),
                            width * 0.5f, statusY, paint);
                } else {
                    //搜索信号
                    paint.setColor(colorWhite);
                    canvas.drawText(resources.getString(R.string.Searching_Satellite),
                            width * 0.5f, statusY, paint);
                }
                paint.setColor(colorBlack);
                // Alpha 80 of 255 makes the black boxes translucent; it is restored to 255 before
                // icons and text.
                paint.setAlpha(80);
                //绘制时间区
                canvas.drawRoundRect(durationRect, 6, 6, paint);
                //绘制距离区
                canvas.drawRoundRect(distanceRect, 6, 6, paint);
                //绘制左区
                for (int i = 0; i < visibleCount; i++) {
                    canvas.drawRoundRect(rowRects.get(i), 6, 6, paint);
                }
                paint.setAlpha(255);
                // Icons sit at the top-left corner of their boxes, with the captions near the
                // bottom.
                canvas.drawBitmap(durationIcon, durationRect.left, durationRect.top, paint);
                canvas.drawBitmap(distanceIcon, distanceRect.left, distanceRect.top, paint);
                //绘制运动时间
                paint.setColor(colorWhite);
                paint.setTypeface(textTypeface);
                paint.setTextSize(labelTextSize);
                paint.setTextAlign(Paint.Align.LEFT);
                // Caption baseline sits 0.4 of the label height above the box's bottom edge.
                canvas.drawText(resources.getString(R.string.label_duration), durationRect.left + margin,
                        durationRect.bottom-labelTextHeight*0.4f, paint);
                //绘制距离
                canvas.drawText(resources.getString(R.string.distance), distanceRect.left + margin,
                        distanceRect.bottom-labelTextHeight*0.4f, paint);
                paint.setTypeface(digitalTypeface);
                paint.setTextSize(bigTextSize);
                paint.setTextAlign(Paint.Align.CENTER);
                //绘制时间数字
                canvas.drawText(
                        AppHelper.formatDuration(duration),
                        durationRect.centerX(),
                        durationRect.centerY() + bigTextHeight*0.5f, paint);
                //绘制距离数字
                paint.setTextAlign(Paint.Align.RIGHT);
                // speedFactor doubles as the distance factor, since the km-to-mile and
                // km-to-nautical-mile ratios match those for speed: 12.5 km with unitMode 2
                // displays as 7.767.
                canvas.drawText(String.format(Locale.ENGLISH, "%.3f", distance * speedFactor),
                        distanceRect.right - margin * 2 - unitWidth,
                        durationRect.centerY() + bigTextHeight*0.5f, paint);
                paint.setTextSize(unitTextSize);
                canvas.drawText(distanceUnit,
                        distanceRect.right - margin,
                        durationRect.centerY() + bigTextHeight*0.5f, paint);
                //绘制6行数据
                if (visibleCount == 6) {
                    currentPointer = 0;
                }
                for (int i = 0; i < visibleCount; i++) {
                    // Example: visibleCount 3 and currentPointer 4 show items 4, 5 and 0.
                    int m = (currentPointer + i) % 6;
                    //绘制图标
                    paint.setColor(colorWhite);
                    canvas.drawBitmap(icons[m],
                            rowRects.get(i).left,
                            rowRects.get(i).top, paint);
                    //绘制标签
                    paint.setTypeface(textTypeface);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize(rowLabelSize);
                    // Label starts padding pixels from the row's left edge, past the icon, and is
                    // vertically centered on the row.
                    canvas.drawText(labels[m],
                            rowRects.get(i).left + padding,
                            rowRects.get(i).centerY() + rowLabelHeight*0.5f,
                            paint);
                    paint.setTypeface(digitalTypeface);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setTextSize(valueTextSize);
                    // Value is right-aligned one margin inside the row's right edge.
                    canvas.drawText(values[m],
                            rowRects.get(i).right - margin,
                            rowRects.get(i).centerY() + valueTextHeight*0.5f,
                            paint);
                    // Colored dots in the top-right corner mark the max and average speed rows
                    // with the colors SurfaceViewSpeedPanel exposes.
                    if(m==1){
                        //绘制最大速度彩色标志
                        paint.setColor(SurfaceViewSpeedPanel.crimsonColor);
                        canvas.drawCircle(rowRects.get(i).right-2*dotSize, rowRects.get(i).top+2*dotSize, dotSize, paint);
                    }else  if(m==2){
                        //绘制平均速度彩色标志
                        paint.setColor(SurfaceViewSpeedPanel.dodgerBlueColor);
                        canvas.drawCircle(rowRects.get(i).right-2*dotSize, rowRects.get(i).top+2*dotSize, dotSize, paint);
                    }
                }
            }catch (Exception ex){
                //绘制出错时忽略，画布在finally中释放
            }finally{
                // On the JELLY_BEAN_MR2 release, a failed unlock is logged instead of thrown;
                // other releases unlock the same way without the guard.
                if(Build.VERSION.SDK_INT==Build.VERSION_CODES.JELLY_BEAN_MR2){
                    try{
                        if(canvas!=null&&holder!=null) {
                            // Posting only to a valid surface keeps a late frame from the refresh
                            // thread, after surfaceDestroyed, from throwing.
                            if(holder.getSurface()!=null&&holder.getSurface().isValid()){
                                holder.unlockCanvasAndPost(canvas);
                            }
                         }
                     }catch (Exception ex){
                          AppHelper.logWarn("SurfaceViewTrackInfo",ex.toString());
                          ex.printStackTrace();
                      }
                 }else {
                if(canvas!=null&&holder!=null) {
                    if(holder.getSurface()!=null&&holder.getSurface().isValid()){
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
            }//try..finally
        }//synchronized
    }

    //释放图标资源
    public final synchronized void releaseBitmaps() {
        // Clearing ready first, under the lock, stops any later frame from touching the icons
        // about to be recycled.
        ready=false;
        recycleBitmap(durationIcon);
        recycleBitmap(distanceIcon);
        for (int i=0;i<6;i++) {
            recycleBitmap(icons[i]);
        }
        System.gc();
    }

    /**
     * Null-safe and skips already recycled bitmaps, so releaseBitmaps can run before any icons
     * exist and again on destroy.
     */
    public void recycleBitmap(Bitmap bitmap){
        if(bitmap==null) return;
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    public int getCurrentPointer() {
        return currentPointer;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Advances the first row by one, wrapping at 6, and redraws at once instead of waiting for
        // the next tick; with all six rows visible a tap does nothing.
        if (visibleCount < 6) {
            currentPointer++;
            currentPointer = currentPointer % 6;
            showInfo();
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned, so when it is false the view's own click handling
        // still runs.
        return gestureDetector.onTouchEvent(event);
    }

    public void setCurrentPointer(int pointer) {
        this.currentPointer = pointer;
    }

    /**
     * Nothing is set up here; layout waits for surfaceChanged, which brings the size.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        //设置宽和高
        width = w;
        height = h;
        // Width and height are stored even for an empty size, but layout is skipped and showInfo
        // keeps using the previous layout, if any.
        if (w <= 0 || h <= 0) {
            return;
        }
        //注册传感器等待使用
        if (sensorListener.sensor != null) {
            // The active flag keeps repeated size changes from registering the compass twice;
            // surfaceDestroyed unregisters it.
            if (!sensorListener.active) {
                //注册方向传感器
                sensorListener.sensorManager.registerListener(
                        sensorListener, sensorListener.sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
                sensorListener.active = true;
            }
        }
        //释放旧图标资源
        releaseBitmaps();
        //读取最新资源
        Bitmap bitmap;
        synchronized (this) {
            // Example at width 1280: scale 2, margin 20, padding 100, iconSize 40, bigTextSize
            // 112, labelTextSize 44, value text 56.
            scale = width / referenceWidth;    //按参考宽度计算缩放比例
            scaleRatio = scale;
            margin = baseMargin * scale;
            headerHeight = 1.5f * margin;
            leftMargin = 1.0f * margin;
            rightEdge = width - leftMargin;
            // At width 640, the duration box spans 10 to 300 and the distance box, starting two
            // margins after it, spans 320 to 630.
            durationWidth = 0.5f * width - 3 * margin;
            rowWidth = rightEdge - leftMargin * 1;
            padding = basePadding * scale * 0.5f;
            iconSize = baseIconSize * scale;
            bigTextSize = 2.8f * iconSize;
            labelTextSize = 1.1f * iconSize;
            unitTextSize = bigTextSize * 0.5f;
            //文字尺寸
            valueTextSize
                    = rowLabelSize
                    = smallTextSize
                    = 1.4f * iconSize;
            //读取标题尺寸
            Rect rect = new Rect();
            paint.setFakeBoldText(false);
            paint.setTypeface(textTypeface);
            paint.setTextSize(smallTextSize);
            // Height of "A" at the small size is the status line height; statusY is its baseline,
            // below the header.
            paint.getTextBounds("A", 0, 1, rect);
            statusTextHeight=rect.height();
            statusY=headerHeight+statusTextHeight;
            //图标缩放矩阵
            Matrix matrix = new Matrix();
            // Icons are scaled to half the screen scale, so a 640-wide surface draws them at 50%
            // of their decoded size.
            matrix.postScale(scaleRatio * 0.5f, scaleRatio * 0.5f);
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.values_duration);
            // createBitmap can hand back the source itself, so the decoded source is recycled only
            // when a distinct bitmap came back.
            durationIcon = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            if (bitmap != durationIcon) {
                recycleBitmap(bitmap);
            }
            //读取距离
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.values_distance);
            distanceIcon = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != distanceIcon) {
                recycleBitmap(bitmap);
            }
            //读取图标
            int i = 0;
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.values_time);
            icons[i] = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != icons[i]) {
                recycleBitmap(bitmap);
            }
            i++;
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.values_max_speed);
            icons[i] = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != icons[i]) {
                recycleBitmap(bitmap);
            }
            i++;
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.values_speed_avg);
            icons[i] = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != icons[i]) {
                recycleBitmap(bitmap);
            }
            i++;
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.values_altitude);
            icons[i] = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != icons[i]) {
                recycleBitmap(bitmap);
            }
            i++;
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.values_bearing);
            icons[i] = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != icons[i]) {
                recycleBitmap(bitmap);
            }
            i++;
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.values_location);
            icons[i] = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != icons[i]) {
                recycleBitmap(bitmap);
            }
            // Hint to collect the decoded sources just dropped.
            System.gc();
            //读取文字高度
             paint.setTypeface(digitalTypeface);
            paint.setTextSize(bigTextSize);
            // Single-glyph bounds approximate text heights, used to center digits and labels
            // vertically in boxes and rows.
            paint.getTextBounds("0", 0,
                    1, rect);
            bigTextHeight = rect.height();
            paint.setTextSize(unitTextSize);
            // Unit widths are measured with the digital face at unit size, matching how the unit
            // is drawn.
            paint.getTextBounds("km", 0,
                    2, rect);
            kmWidth = rect.width();
            paint.getTextBounds("mi", 0,
                    2, rect);
            miWidth = rect.width();
            paint.getTextBounds("n mi", 0,
                    4, rect);
            nmiWidth = rect.width();
            paint.setTypeface(textTypeface);
            paint.setTextSize(labelTextSize);
            paint.getTextBounds(labels[0], 0, 1, rect);
            labelTextHeight = rect.height();
            //左区
             paint.setTypeface(digitalTypeface);
            paint.setTextSize(valueTextSize);
            paint.getTextBounds("0", 0, 1, rect);
            valueTextHeight = rect.height();
             paint.setTypeface(textTypeface);
            paint.setTextSize(rowLabelSize);
            paint.getTextBounds(labels[0], 0, 1, rect);
            rowLabelHeight = rect.height();
            //时间区和距离区高度
            rowHeight = bigTextHeight + padding + rowLabelHeight*1.5f ;
              //行高度
            rowSpacing = padding;
            dotSize=margin*0.4f;
            // Space left below the header, margin, status line and top boxes; each row needs
            // padding pixels, so visibleCount is that space divided by padding, rounded down and
            // capped at 6.
            float rowAreaHeight = height - headerHeight - margin-statusTextHeight - rowHeight;
            // Example: padding 50 and 260 px of space give 5 rows and a gap of (260 - 250) / 6,
            // about 1.67 px.
            if (rowAreaHeight >= 6 * padding) {
                visibleCount = 6;
            } else if (rowAreaHeight >= 5 * padding && rowAreaHeight < 6 * padding) {
                visibleCount = 5;
            } else if (rowAreaHeight >= 4 * padding && rowAreaHeight < 5 * padding) {
                visibleCount = 4;
            } else if (rowAreaHeight >= 3 * padding && rowAreaHeight < 4 * padding) {
                visibleCount = 3;
            } else if (rowAreaHeight >= 2 * padding && rowAreaHeight < 3 * padding) {
                visibleCount = 2;
            } else if (rowAreaHeight >= 1 * padding && rowAreaHeight < 2 * padding) {
                visibleCount = 1;
            } else {
                visibleCount = 0;
            }
            // With no rows, rowGap is never used, so it keeps its previous value.
            if (visibleCount != 0) {
                rowGap = (rowAreaHeight - visibleCount * padding) / (visibleCount + 1);
            }
            //0左上角Y坐标
            float y=headerHeight + margin+ statusTextHeight;
            //计算时间区
            durationRect = new RectF(leftMargin, y, leftMargin
                    + durationWidth, y + rowHeight);
            //计算距离区
            distanceRect = new RectF(leftMargin + durationWidth + 2 * margin, y,
                rightEdge, y + rowHeight);
            // Row i spans from durationRect.bottom + rowGap + i * (rowGap + padding) down one
            // padding, so equal gaps sit above the first row and below the last.
            rowRects.clear();
            float left=leftMargin;
            float top=durationRect.bottom+rowGap;
            float right=left+rowWidth;
            float bottom=top+rowSpacing;
            for (i = 0; i < visibleCount; i++) {
                RectF row=new RectF(left,top+(rowGap+rowSpacing)*i,
                        right,
                        bottom+(rowGap+rowSpacing)*i);
                rowRects.add(row);
            }
            // Set last, still inside the lock, so a frame sees either the full new layout or none.
            ready = true;
        }

        //重绘界面
        showInfo();
        //启动刷新线程
        if (refreshThread == null) {
            // A thread is created only when none is running; surfaceDestroyed clears the field, so
            // a recreated surface gets a fresh thread.
            refreshThread = new RefreshThread(1000);
            refreshThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //关闭传感器
        if (sensorListener.sensor != null) {
            // Unregisters the compass only if registered, and clears active so the next
            // surfaceChanged registers it again.
            if (sensorListener.active) {
                //注销传感器监听器
                sensorListener.sensorManager.unregisterListener(
                        sensorListener);
                //修改状态
                sensorListener.active = false;
            }
        }
        if (refreshThread != null) {
            // The thread is not joined; any frame it still draws either finds ready false or an
            // invalid surface and posts nothing.
            refreshThread.stopped = true;
            refreshThread = null;
        }
        // Recycles the icons and clears ready, under the view's lock.
        releaseBitmaps();
    }
}
