/*
 * Shows a static Baidu map that frames two points supplied as GPS coordinates. onCreate converts
 * the "latA"/"lngA" and "latB"/"lngB" arguments into startPoint and endPoint. onCreateView starts
 * loading the map asynchronously. onMapLoaded styles the map, disables gestures, builds the marker
 * icons and padding, computes the bounds, adds the two markers and calls fitMapToView. onResume
 * and onConfigurationChanged call fitMapToView again, so the framing follows size changes. The
 * MapView lifecycle calls are forwarded from the fragment's pause, resume and destroy.
 */
package app.location.dialog.map;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;

import app.utils.AppHelper;
import app.map.style.MapStyles;
import common.text.view.format.StringUtils;
import luo.speedometergpspro.R;

public class BaiduMapFragment extends Fragment implements BaiduMap.OnMapLoadedCallback {
    public static final String TAG = BaiduMapFragment.class.getSimpleName();

    public MapView mapView = null;
    public BaiduMap baiduMap = null;
    /**
     * Built in onMapLoaded from the two points, and read by fitMapToView when it animates the
     * camera.
     */
    public LatLngBounds bounds;
    public LatLng startPoint, endPoint;
    /**
     * Created in onMapLoaded and recycled in onDestroy, so the fragment holds them for the map's
     * whole life.
     */
    public Bitmap startIcon, endIcon;
    public int paddingRight, paddingLeft, paddingTop;

    /*
     * 使地图视图适应主窗口大小
     */
    public final void fitMapToView(final View v) {
        if (v == null){
            return;
        }

        // Waits for the next layout pass so that the view has its real size before the bounds are
        // fitted. The listener removes itself first, so each call fits the map once. When it
        // fires, it reads startPoint, bounds and the padding fields that onMapLoaded sets.
        ViewTreeObserver observer = v.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The camera is first placed on startPoint at zoom level 1 and then animated to
                // fit the bounds. The left, top and right padding leaves room for the icons, and
                // the bottom padding is 0.
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(startPoint, 1));
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds, paddingLeft, paddingTop, paddingRight, 0));
                AppHelper.printPair(TAG, StringUtils.newBuilder("width=").append(v.getWidth()).append(" height=").append(v.getHeight()).toString());
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppHelper.printPair(TAG, "onActivityCreated");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        AppHelper.printPair(TAG, "onAttach");
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppHelper.printPair(TAG, "onConfigurationChanged");
        fitMapToView(mapView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, both points stay null. Otherwise one converter is reused: each
        // coord() call replaces the source before convert() produces the map coordinate for that
        // point.
        if(bundle != null) {
            double latA = bundle.getDouble("latA");
            double lngA = bundle.getDouble("lngA");
            double latB = bundle.getDouble("latB");
            double lngB = bundle.getDouble("lngB");
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            LatLng sourceLatLng = new LatLng(latA, lngA);
            converter.coord(sourceLatLng);
            startPoint = converter.convert();
            sourceLatLng = new LatLng(latB, lngB);
            converter.coord(sourceLatLng);
            endPoint = converter.convert();
        }
        AppHelper.printPair(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_baidu_map_ab, container, false);
        mapView = v.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        // The map loads asynchronously, so the markers, bounds and padding only exist once
        // onMapLoaded has run.
        baiduMap.setOnMapLoadedCallback(this);  //异步
        AppHelper.printPair(TAG, "onCreateView");
        return v;
    }

    @Override
    public void onDestroy() {
        // The map view is destroyed and cleared before the icon bitmaps are recycled and before
        // super runs.
        mapView.onDestroy();
        mapView = null;

        AppHelper.recycleBitmap(startIcon);
        AppHelper.recycleBitmap(endIcon);
        AppHelper.printPair(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppHelper.printPair(TAG, "onDetach");
    }

    @Override
    public void onMapLoaded() {
        baiduMap.setCompassEnable(false);
        mapView.showZoomControls(false);
        // Chooses type 0 in night mode and 4 otherwise. onResume makes the same choice so the
        // style matches the current mode.
        int mapType = MapStyles.isNightMode(getContext()) ? 0 : 4;
        MapStyles.applyBaiduMapStyle(getContext(), mapView, mapType);
        // Turning off all gestures keeps the user from panning or zooming, so fitMapToView alone
        // decides what the map shows.
        baiduMap.getUiSettings().setAllGesturesEnabled(false);
        startIcon = AppHelper.drawableToBitmap(getContext(), R.drawable.ic_location_a);
        endIcon = AppHelper.drawableToBitmap(getContext(), R.drawable.ic_location_b);
        // Half the start icon's width is used for both right and left padding, and its full height is
        // the top padding. For a 64x96 icon that gives 32, 32 and 96.
        paddingRight = startIcon.getWidth() / 2;
        paddingLeft = paddingRight;
        paddingTop = startIcon.getHeight();

        // Covers only startPoint and endPoint, so both must have come from the fragment's
        // arguments in onCreate.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(startPoint);
        builder.include(endPoint);
        bounds = builder.build();

        MarkerOptions option = new MarkerOptions()
                .position(startPoint)
                .icon(BitmapDescriptorFactory.fromBitmap(startIcon));
        MarkerOptions option2 = new MarkerOptions()
                .position(endPoint)
                .icon(BitmapDescriptorFactory.fromBitmap(endIcon));

        baiduMap.addOverlay(option);
        baiduMap.addOverlay(option2);
        AppHelper.printPair(TAG, "onMapLoaded");
        fitMapToView(mapView);
    }

    @Override
    public void onPause() {
        // The map view pauses before the fragment's own pause. This mirrors onResume, where the
        // map resumes after super.
        mapView.onPause();
        super.onPause();
        AppHelper.printPair(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Style and framing are redone on every resume, so a switch into or out of night mode
        // shows up when the fragment returns.
        int mapType = MapStyles.isNightMode(getContext()) ? 0 : 4;
        MapStyles.applyBaiduMapStyle(getContext(), mapView, mapType);
        fitMapToView(mapView);
        AppHelper.printPair(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppHelper.printPair(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        AppHelper.printPair(TAG, "onStop");
    }
}
