/*
 * A bottom sheet for picking the app's map provider. Each provider button stores a number in the
 * map manager and updates the icon on SetupFragment with the same number. Choosing provider 0
 * first checks Play services and falls back to provider 1 when they are not available. Every
 * filtered click then hides the sheet, which relies on onStart having set sheetBehavior.
 */
package app.backup2;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gyf.immersionbar.ImmersionBar;

import app.util.ClickFilter;
import luo.app.App;
import luo.speedometergps.fragment.SetupFragment;
import luo.speedometergpspro.R;

public class MapProviderDialog extends BottomSheetDialogFragment implements View.OnClickListener{
    /**
     * Expected to be the SetupFragment that opened the sheet, since onClick casts it.
     */
    public Fragment fragment;
    public BottomSheetBehavior sheetBehavior;

    public MapProviderDialog() {
    }

    public MapProviderDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Clicks that ClickFilter flags as repeats for the same id are ignored, and the sheet
        // stays open.
        if (ClickFilter.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.ib_google_map:
                // The Play services availability code decides the provider: SUCCESS keeps provider
                // 0, and any other code switches to provider 1.
                int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
                if (resultCode == ConnectionResult.SUCCESS){
                    App.instance.getMapManager().setMapProvider(0);
                    ((SetupFragment)fragment).updateMapIcon(0);
                } else {
                    // switch to baidu map
                    App.instance.getMapManager().setMapProvider(1);
                    ((SetupFragment)fragment).updateMapIcon(1);
                    // Only user-resolvable codes get the platform's error dialog, shown with
                    // request code 200; other codes just fall back to provider 1.
                    if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                        GoogleApiAvailability.getInstance().getErrorDialog(getActivity(),resultCode, 200).show();
                    }
                }
                break;
            case R.id.ib_baidu_map:
                App.instance.getMapManager().setMapProvider(1);
                ((SetupFragment)fragment).updateMapIcon(1);
                break;
            case R.id.ib_huawei_map:
                App.instance.getMapManager().setMapProvider(2);
                ((SetupFragment)fragment).updateMapIcon(2);
                break;
        }
        // Runs for every id, so cancel, which has no case, only closes the sheet.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet the framework restores is made without its fragment; it was shown from the
        // SetupFragment's child manager, so that fragment is its parent.
        if (fragment == null) {
            fragment = getParentFragment();
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_setup_map_provider, container, false);
        ImageButton googleMapButton = view.findViewById(R.id.ib_google_map);
        ImageButton baiduMapButton = view.findViewById(R.id.ib_baidu_map);
        ImageButton huaweiMapButton = view.findViewById(R.id.ib_huawei_map);
        Button cancelButton = view.findViewById(R.id.bt_dialog_cancel);
        googleMapButton.setOnClickListener(this);
        baiduMapButton.setOnClickListener(this);
        huaweiMapButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Below KITKAT the provider 2 button is hidden, so that provider cannot be chosen from
        // this sheet there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            huaweiMapButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // ImmersionBar sets dark status-bar text on the dialog's window.
            ImmersionBar.with(getActivity(), dialog).
                            statusBarDarkFont(true).
                            init();
            View bottomSheet =
                    dialog.findViewById(R.id.design_bottom_sheet);

            // Wrap-content height makes the sheet fit its buttons.
            bottomSheet.getLayoutParams().height =
                    ViewGroup.LayoutParams.WRAP_CONTENT;

            // Set here and read by onClick to hide the sheet.
            sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        }
        final View contentView = getView();
        // Posted so it runs after layout, when the measured height is known. That height becomes
        // the peek height, so the collapsed sheet shows every button, and the sheet container is
        // painted white.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                View parent = ((View)contentView.getParent());
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
                bottomSheetBehavior.setPeekHeight(contentView.getMeasuredHeight());

                parent.setBackgroundColor(Color.WHITE);
            }
        });
    }
}
