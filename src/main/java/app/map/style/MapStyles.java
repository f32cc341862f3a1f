package app.map.style;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.baidu.mapapi.map.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;

import app.util.AnalyticsLogger;

import app.utils.AppHelper;

import luo.speedometergpspro.R;

/**
 * Utility class to manage custom map styles for Baidu Map and Google Map.
 */

public class MapStyles {
    public static final String TAG = "a";

    /**
     * Checks if the device UI is in night mode.
     *
     * @param context Context for accessing resources.
     * @return True if in night mode, false otherwise.
     */
    public static boolean isNightMode(Context context) {
        // Masks uiMode down to its night bits, so other flags in the same field never affect the
        // result.
        return (context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Applies one of the bundled custom styles to the Baidu Map and saves the choice.
     *
     * @param context    Context for accessing resources.
     * @param baiduMap    Baidu Map object.
     * @param selectedStyle Index of the style file (0-2); any other value disables the custom style.
     */
    public static void applyBaiduMapStyle(Context context, MapView baiduMap, int selectedStyle) {
        if (baiduMap == null) {
            return;
        }
        // Stays null for any index outside 0-2, which turns the custom style off instead of
        // keeping an earlier one.
        String styleFilePath = null;
        switch (selectedStyle) {
            case 0:
                styleFilePath = AppHelper.copyBaiduStyleFile(context, "s0.sty");
                break;
            case 1:
                styleFilePath = AppHelper.copyBaiduStyleFile(context, "s1.sty");
                break;
            case 2:
                styleFilePath = AppHelper.copyBaiduStyleFile(context, "s2.sty");
                break;
        }
        if (styleFilePath == null) {
            baiduMap.setMapCustomStyleEnable(false);
        }
        else {
            // The path is set before the style is enabled, so the map never switches on custom
            // styling without a file.
            baiduMap.setMapCustomStylePath(styleFilePath);
            baiduMap.setMapCustomStyleEnable(true);
        }
        // Saved even when the index disables styling, so the stored choice always matches what was
        // applied.
        AnalyticsLogger.getPrefEditorDefault(context).putInt("pref_baidu_map_style", selectedStyle).apply();
    }

    /**
     * Applies one of the bundled raw styles to the Google Map and saves the choice.
     *
     * @param context        Context for accessing resources.
     * @param googleMap       Google Map object.
     * @param selectedStyle The selected map style (night theme or specific styles).
     */
    public static void applyGoogleMapStyle(Context context, GoogleMap googleMap, int selectedStyle) {
        if (googleMap == null) { // Check if map is initialized
            return;
        }

        // Any index outside 0-3 leaves this null, and that null is passed to setMapStyle.
        MapStyleOptions mapStyleOptions = null;
        switch (selectedStyle) {
            case 0:
                mapStyleOptions = MapStyleOptions
                        .loadRawResourceStyle(context, R.raw.mapstyle_night);
                break;
            case 1:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(context, R.raw.mapstyle_retro);
                break;
            case 2:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(context, R.raw.mapstyle_grayscale);
                break;
            case 3:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(context, R.raw.mapstyle_no_pois_no_transit);
                break;
        }

        // Apply the selected map style
        try {
            // A false return means the style JSON did not parse; the choice is saved only when it
            // returns true.
            boolean success = googleMap.setMapStyle(mapStyleOptions);
            if (!success) {
                AppHelper.printPair(TAG, "Style parsing failed.");
            } else {
                // Save the selected style option
                AnalyticsLogger.getPrefEditorDefault(context).putInt("pref_google_map_style", selectedStyle).apply();
            }
        } catch (Resources.NotFoundException e) {
            AppHelper.printPair(TAG, "Can't find style. Error:" + e.toString());
        }
    }
}
