/*
 * Shows the app's preference screen from an XML resource and reacts to clicks and changes on six
 * of its entries. onCreate looks up those entries by key and registers this fragment as their
 * click or change listener. onPreferenceChange and onPreferenceClick then dispatch by comparing
 * the incoming preference with the stored references. The keep-screen-on box acquires or releases
 * the wake lock held by the App object, and the interval list retitles itself and passes the
 * chosen distance to App. onResume rebuilds the interval title from the stored value each time the
 * screen returns.
 */
package luo.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import luo.app.App;
import luo.d.Analytics;
import luo.e.GpsMonitor;
import luo.speedometergps.AppActions;
import luo.speedometergpspro.R;

/**
 * Activities that contain this fragment must implement the
 * {@link SettingsFragment.OnFragmentInteractionListener} interface.
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private App app = null;
    /**
     * Wake lock shared through App, so acquire and release here act on the application-wide lock.
     */
    private PowerManager.WakeLock wakeLock = null;
    private GpsMonitor gpsSettingsOpener;
    private SharedPreferences preferences;
    private Resources resources;

    private CheckBoxPreference keepScreenOnPreference = null;
    private Preference aboutPreference = null;
    private Preference sharePreference = null;
    private ListPreference distanceSelectPreference = null;
    private Preference openGpsSettingPreference = null;
    private Preference moreAppsPreference = null;

    private String firstArgument;
    private String secondArgument;

    /**
     * Builds the title from the stored "distanceSelect" value. "-1", which is also the default
     * when nothing is stored, shows the auto-record label; any other value is shown with an "m"
     * suffix, so "50" ends the title with ":50m". It uses preferences, resources and
     * distanceSelectPreference, so it only works after onCreate has set them.
     */
    private void updateIntervalTitle() {
        final String intervalValue = preferences.getString("distanceSelect", "-1");
        if (intervalValue.equals("-1")) {
            distanceSelectPreference.setTitle(resources.getString(R.string.intervalSelecttitle) + ":" +
                    resources.getString(R.string.auto_record));
        } else {
            distanceSelectPreference.setTitle(resources.getString(R.string.intervalSelecttitle) + ":" + intervalValue + "m");
        }
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time if the host does not implement the listener interface, so a wrong
        // host fails at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both fields stay null.
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }

        resources = getResources();
        // This must run before the findPreference calls below, which can only find entries loaded
        // from this XML.
        addPreferencesFromResource(R.xml.setting_preference);
        // The cast assumes the host's Application is an App.
        app = (App) getActivity().getApplication();
        gpsSettingsOpener = app.getGpsMonitor();
        wakeLock = app.getWakeLock();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Each key must exist in setting_preference, because the results are used below without
        // null checks.
        keepScreenOnPreference = (CheckBoxPreference) findPreference("keepScreenOn");
        aboutPreference = findPreference("aboutPreference");
        sharePreference = findPreference("share");
        distanceSelectPreference = (ListPreference) findPreference("distanceSelect");
        openGpsSettingPreference = findPreference("openGPSSetting");
        moreAppsPreference = findPreference("moreApps");

        aboutPreference.setSummary("3.7.80(googlemap)");
        aboutPreference.setOnPreferenceClickListener(this);
        sharePreference.setOnPreferenceClickListener(this);
        openGpsSettingPreference.setOnPreferenceClickListener(this);
        keepScreenOnPreference.setOnPreferenceChangeListener(this);
        distanceSelectPreference.setOnPreferenceChangeListener(this);
        moreAppsPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Dispatch compares object identity with the references found in onCreate.
        if (preference == keepScreenOnPreference) {
            // Fetches the lock again if App had none when onCreate ran.
            if (wakeLock == null) {
                wakeLock = app.getWakeLock();
            }
            // For the checkbox, newValue is a Boolean, and its string form is compared with
            // "true".
            if (newValue.toString().equals("true")) {
                wakeLock.acquire();
            } else {
                wakeLock.release();
            }
        } else if (preference == distanceSelectPreference) {
            // The list value arrives as a String, where "-1" means automatic recording.
            final String s = (String) newValue;

            // The title is built from newValue here rather than through updateIntervalTitle,
            // because this listener runs before the new value is persisted.
            if (s.equals("-1")) {
                distanceSelectPreference.setTitle(resources.getString(R.string.intervalSelecttitle) +
                        ":" + resources.getString(R.string.auto_record));
            } else {
                distanceSelectPreference.setTitle(resources.getString(R.string.intervalSelecttitle) +
                        ":" + s + "m");
            }

            // The value is parsed as an int and widened, so "-1" passes -1.0 to App; a value that
            // is not an integer would throw NumberFormatException.
            app.setRecordDistance((double) Integer.parseInt(s));
        }
        // Returning true lets the framework store every new value.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == aboutPreference) {
            AppActions.showAbout(getActivity(), true);
        } else if (preference == sharePreference) {
            AppActions.shareApp(getActivity());
        } else if (preference == openGpsSettingPreference) {
            // Does nothing when App supplied no GPS monitor.
            if (gpsSettingsOpener != null) {
                gpsSettingsOpener.openGpsSettings(getActivity());
            }
        } else if (preference == moreAppsPreference) {
            AppActions.openMoreApps(getActivity());
            Analytics.logEvent("more_apps", "setting_list", getActivity());
        }

        // Returning true marks every click as handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the title from storage so it matches the saved value whenever the screen is
        // shown again.
        updateIntervalTitle();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
