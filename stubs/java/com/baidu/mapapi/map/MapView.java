package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapView (the SDK is not served): a plain view that draws its
 * BaiduMap's overlays on a flat Web Mercator plane around the camera target, and turns taps into
 * marker and map clicks.
 */
public class MapView extends View {
    /** Pixels of the whole world at zoom 0. */
    static final double TILE = 256;

    public final BaiduMap map = new BaiduMap(this);
    public boolean resumed, destroyed;
    public boolean scaleControlShown = true, zoomControlsShown = true;
    public boolean customStyleEnabled;
    public String customStylePath;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        destroyed = true;
        map.overlays.clear();
        map.infoWindow = null;
    }

    /**
     * Only flags here; no scale or zoom control is drawn.
     */
    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void setMapCustomStyleEnable(boolean enable) {
        customStyleEnabled = enable;
        invalidate();
    }

    /**
     * Only kept; the style file is never read.
     */
    public void setMapCustomStylePath(String path) {
        customStylePath = path;
    }

    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    double scale() {
        return TILE * Math.pow(2, map.mapStatus.zoom);
    }

    /**
     * Camera rotate and overlook are ignored here, unlike the SDK's rotated and tilted view.
     */
    public PointF toScreen(LatLng point) {
        LatLng target = map.mapStatus.target;
        return new PointF((float) ((point.longitude - target.longitude) / 360 * scale() + getWidth() / 2f),
                (float) ((mercatorY(point.latitude) - mercatorY(target.latitude)) * scale() + getHeight() / 2f));
    }

    public LatLng fromScreen(float x, float y) {
        LatLng target = map.mapStatus.target;
        double my = mercatorY(target.latitude) + (y - getHeight() / 2f) / scale();
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))),
                target.longitude + (x - getWidth() / 2f) / scale() * 360);
    }

    RectF iconRect(Marker marker) {
        PointF p = toScreen(marker.position);
        float w = 24, h = 24;
        if (marker.icon != null && marker.icon.bitmap != null) {
            w = marker.icon.bitmap.getWidth();
            h = marker.icon.bitmap.getHeight();
        }
        return new RectF(p.x - marker.anchorX * w, p.y - marker.anchorY * h, p.x + (1 - marker.anchorX) * w, p.y + (1 - marker.anchorY) * h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Unlike the SDK, no tiles are drawn: the map is one flat background colour, and a custom
        // style only darkens it.
        canvas.drawColor(map.mapType == BaiduMap.MAP_TYPE_SATELLITE ? 0xFF33402F : customStyleEnabled ? 0xFF1F2630 : 0xFFF3F1EC);
        for (Overlay overlay : map.overlays) {
            // Dotted lines and textures are not drawn, unlike the SDK; every polyline is a plain
            // stroke.
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                if (line.points == null || line.points.isEmpty()) continue;
                Path path = new Path();
                for (int i = 0; i < line.points.size(); i++) {
                    PointF p = toScreen(line.points.get(i));
                    if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(line.width);
                paint.setColor(line.color);
                canvas.drawPath(path, paint);
            } else if (overlay instanceof Circle) {
                Circle circle = (Circle) overlay;
                if (circle.center == null) continue;
                PointF p = toScreen(circle.center);
                // Metres per pixel on the Mercator plane at this latitude.
                double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(circle.center.latitude)) / scale();
                float r = (float) (circle.radius / metresPerPixel);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.fillColor);
                canvas.drawCircle(p.x, p.y, r, paint);
                if (circle.stroke != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(circle.stroke.strokeWidth);
                    paint.setColor(circle.stroke.color);
                    canvas.drawCircle(p.x, p.y, r, paint);
                }
            } else if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                if (marker.position == null) continue;
                PointF p = toScreen(marker.position);
                RectF rect = iconRect(marker);
                canvas.save();
                canvas.rotate(-marker.rotate, p.x, p.y);
                if (marker.icon != null && marker.icon.bitmap != null) {
                    canvas.drawBitmap(marker.icon.bitmap, rect.left, rect.top, null);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.RED);
                    canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint);
                }
                canvas.restore();
            }
        }
        InfoWindow info = map.infoWindow;
        if (info != null && info.view != null && info.position != null) {
            View v = info.view;
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            PointF p = toScreen(info.position);
            canvas.save();
            canvas.translate(p.x - v.getMeasuredWidth() / 2f, p.y + info.yOffset - v.getMeasuredHeight());
            v.draw(canvas);
            canvas.restore();
        }
    }

    /** A tap on a marker (topmost first) goes to the marker listener, any other tap to the map listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No pan or zoom gestures, unlike the SDK; every release counts as a tap, and POI clicks
        // never fire.
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        for (int i = map.overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = map.overlays.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).position != null
                    && iconRect((Marker) overlay).contains(event.getX(), event.getY())) {
                if (map.onMarkerClickListener != null) map.onMarkerClickListener.onMarkerClick((Marker) overlay);
                return true;
            }
        }
        if (map.onMapClickListener != null) map.onMapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
        return true;
    }
}
