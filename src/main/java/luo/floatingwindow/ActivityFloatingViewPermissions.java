/*
 * Runs the floating window settings screen: it shows whether the overlay and service permissions
 * are granted and lets the user request each one. It also opens app selection and edits the
 * window's size, opacity and color, all stored through FloatingSettings. onResume re-reads both
 * permissions and shows the floating window only when overlay permission is held, and onPause
 * hides it again, so the window is visible only while this screen is in front. Color edits are
 * saved and pushed to the running window as they happen. Four image pairs each open a store page.
 */
package luo.floatingwindow;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import luo.floatingwindow.permission.OverlayPermission;
import luo.launcher.FloatWindowLauncher;
import luo.permission.PermissionRequest;
import luo.speedometergps.BaseAppCompatActivity;
import luo.speedometergpspro.R;

public class ActivityFloatingViewPermissions extends BaseAppCompatActivity{
    /**
     * Each button is enabled only while its permission is missing; refreshPermissionStatus sets
     * this together with the tick or cross image beside it.
     */
    private Button floatingEnabledButton;
    private Button enableServiceButton;
    private ImageView floatingEnabledImage;
    private ImageView serviceEnabledImage;

    private LinearLayout appSelectionLayout;
    private LinearLayout sizeLayout;
    private LinearLayout opacityLayout;
    private LinearLayout colorLayout;

    /**
     * Summary texts beside each setting row; they are filled in onCreate and rewritten by dialog
     * listeners or color callbacks so they match the stored values.
     */
    private TextView sizeOverviewText;
    private TextView opacityOverviewText;
    private TextView colorOverviewText;

    //ads
    private ImageView gamePicAd0Image;
    private ImageView downloadGameAd0Image;
    private ImageView gamePicAd1Image;
    private ImageView downloadGameAd1Image;
    private ImageView gamePicAd2Image;
    private ImageView downloadGameAd2Image;
    private ImageView gamePicAd3Image;
    private ImageView downloadGameAd3Image;


    /**
     * Builds the screen and wires every click handler; permission state is not read here but left
     * to onResume, which also runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_floatingview_permissions);
        // Only on the first launch is the selection seeded with the default map apps; the flag is
        // then cleared, so later launches keep whatever the user chose in ActivitySelectApps.
        if(FloatingSettings.isFirstLaunch(this)) {
            FloatingSettings.setSelectedApps(this,FloatingSettings.getDefaultMapApps());
            FloatingSettings.setFirstLaunch(this,false);
        }
        floatingEnabledButton = (Button) findViewById(R.id.button_floating_enabled);
        enableServiceButton = (Button) findViewById(R.id.button_enable_service);

        floatingEnabledImage = (ImageView) findViewById(R.id.image_floating_enabled);
        serviceEnabledImage = (ImageView) findViewById(R.id.image_service_enabled);

        // The handler requests overlay permission; it does not turn the window off.
        floatingEnabledButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                disableFloatingWindow(view);
            }
        });

        enableServiceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onEnableServiceClicked(view);
            }
        });

        appSelectionLayout = (LinearLayout)findViewById(R.id.linear_app_selection);
        appSelectionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openAppSelection(view);
            }
        });

        sizeLayout = (LinearLayout)findViewById(R.id.linear_size);
        sizeOverviewText = (TextView)findViewById(R.id.text_overview_size);
        // The stored size is a fraction shown as a whole percent: 0.5 gives 50 and prints "50%";
        // the int cast truncates rather than rounds.
        sizeOverviewText.setText(String.valueOf((int)(FloatingSettings.getSize(this) * 100)) + "%");
        // Each dialog fragment is created once here and reused on every click, with its listener
        // bound once; onReset re-reads the stored value, while onValueChanged shows whatever text
        // the dialog passes.
        final SizeDialogFragment sizeDialog = new SizeDialogFragment();
        sizeDialog.setListener(new SizeChangeListener() {
            @Override
            public void onReset() {
                sizeOverviewText.setText(String.valueOf((int)(FloatingSettings.getSize(ActivityFloatingViewPermissions.this) * 100)) + "%");
            }

            @Override
            public void onValueChanged(String text) {
                sizeOverviewText.setText(text + "%");
            }
        });
        sizeLayout .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSizeDialog(sizeDialog,view);
            }
        });

        opacityLayout = (LinearLayout)findViewById(R.id.linear_opacity);
        opacityOverviewText = (TextView)findViewById(R.id.text_overview_opacity);
        // Opacity is stored as a whole percent already, so it is printed without scaling.
        opacityOverviewText.setText(String.valueOf(FloatingSettings.getOpacity(this)) + "%");
        final OpacityDialogFragment opacityDialog = new OpacityDialogFragment();
        opacityDialog.setListener(new SizeChangeListener() {
            @Override
            public void onReset() {
                opacityOverviewText.setText(String.valueOf(FloatingSettings.getOpacity(ActivityFloatingViewPermissions.this)) + "%");
            }

            @Override
            public void onValueChanged(String text) {
                opacityOverviewText.setText(text+"%");
            }
        });
        opacityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOpacityDialog(opacityDialog,view);
            }
        });

        colorLayout = (LinearLayout)findViewById(R.id.linear_color);
        colorOverviewText = (TextView)findViewById(R.id.text_overview_color);
        int currentColor = FloatingSettings.getColor(this);
        colorOverviewText.setTextColor(currentColor);
        // The whole string is upper-cased, including the x, and toHexString drops leading zeros:
        // opaque red, -65536, shows as "0XFFFF0000", while the value 255 shows as "0XFF".
        colorOverviewText.setText(("0x" + Integer.toHexString(currentColor)).toUpperCase());
        colorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showColorPicker(view);
            }
        });

        downloadGameAd0Image = (ImageView) findViewById(R.id.download_game_ad_0);
        gamePicAd0Image = (ImageView) findViewById(R.id.game_pic_ad_0);
        downloadGameAd1Image = (ImageView) findViewById(R.id.download_game_ad_1);
        gamePicAd1Image = (ImageView) findViewById(R.id.game_pic_ad_1);
        downloadGameAd2Image = (ImageView) findViewById(R.id.download_game_ad_2);
        gamePicAd2Image = (ImageView) findViewById(R.id.game_pic_ad_2);
        downloadGameAd3Image = (ImageView) findViewById(R.id.download_game_ad_3);
        gamePicAd3Image = (ImageView) findViewById(R.id.game_pic_ad_3);

        // Both images in each pair open the same store page.
        downloadGameAd0Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCookieBlastDetails(v);
            }
        });

        gamePicAd0Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCookieBlastListing(v);
            }
        });

        downloadGameAd1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOneLineDetails(v);
            }
        });
        gamePicAd1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOneLineListing(v);
            }
        });
        downloadGameAd2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUforAiderDetails(v);
            }
        });
        gamePicAd2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUforAiderListing(v);
            }
        });
        downloadGameAd3Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBusSubwayDetails(v);
            }
        });
        gamePicAd3Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBusSubwayListing(v);
            }
        });
    }

    /**
     * Runs every time the screen returns to the front, so permissions granted while the user was
     * away show up in the buttons and icons.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshPermissionStatus();
    }

    /**
     * Hides the floating window whenever the screen leaves the foreground; onResume shows it again
     * if overlay permission is still granted.
     */
    @Override
    protected void onPause() {
        // called on paused or/and closed
        FloatWindowService.showFloatingWindow(this,false);
        super.onPause();
    }


    /**
     * A granted permission disables its button and shows the green tick; a missing one enables the
     * button and shows the red cross. The floating window is then shown or hidden to match the
     * overlay result.
     */
    private void refreshPermissionStatus() {
        // check if currently enabled
        boolean overlaymay = OverlayPermission.getInstance().isGranted(this);
        boolean overlayenable = !overlaymay;
        floatingEnabledButton.setEnabled(overlayenable);
        int image = overlaymay ? R.drawable.ic_done_green_40dp : R.drawable.ic_cross_red_40dp;
        floatingEnabledImage.setImageResource(image);
        boolean serviceMay = ServicePermission.getInstance().isGranted(this);
        boolean serviceEnable = !serviceMay;
        enableServiceButton.setEnabled(serviceEnable);
        int service = !serviceMay ? R.drawable.ic_cross_red_40dp : R.drawable.ic_done_green_40dp;
        serviceEnabledImage.setImageResource(service);
        FloatWindowService.showFloatingWindow(this,overlaymay);
    }

    private void disableFloatingWindow(View view) {
        OverlayPermission.getInstance().request(this);
    }

    /**
     * A runtime permission is checked first. If it is missing it is requested, and on grant the
     * launcher is started before the service permission request and the hint toast; if already
     * held, only the service request and the toast follow. A denial does nothing, so the user can
     * tap again.
     */
    private void onEnableServiceClicked(View view) {
        PermissionRequest request = new PermissionRequest(this);
        boolean grantedRuntime = request.isGranted();
        request.setCallback(new PermissionRequest.Callback(){

            @Override
            public void onGranted() {
                FloatWindowLauncher.start(ActivityFloatingViewPermissions.this);
                ServicePermission.getInstance().request(ActivityFloatingViewPermissions.this);
                showScrollFindAppToast();
            }

            @Override
            public void onDenied() {

            }
        });
        if(!grantedRuntime) {
            request.request();
        }else{
            ServicePermission.getInstance().request(this);
            showScrollFindAppToast();
        }
    }

    private void openAppSelection(View view) {
        Intent intent = new Intent();
        intent.setClass(this,ActivitySelectApps.class);
        this.startActivity(intent);
    }

    /**
     * Shows a long toast with its own layout across the bottom of the screen, built from the
     * scroll_find_app string with the app name filled in.
     */
    private void showScrollFindAppToast() {
        Toast toast = new Toast(this.getApplicationContext());
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.toast_scroll_find_app,null);
        TextView toastText = (TextView) view.findViewById(R.id.scroll_find_app_text);

        Resources resources = this.getResources();
        String appTitle = resources.getString(R.string.app_name);
        // The app name is wrapped in quotes and bold tags before formatting, and Html.fromHtml
        // turns those tags into bold text in the toast.
        appTitle = "<b>\"" + appTitle + "\"</b>";
        String text = String.format(resources.getString(R.string.scroll_find_app),appTitle);
        toastText.setText(Html.fromHtml(text));

        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * Every color change in the picker is saved and applied at once through applyOverlayColor, so
     * OK needs to do nothing more; Cancel writes back the color read when the picker opened,
     * undoing those live changes.
     */
    private void showColorPicker(View view) {
        final int oldColor = FloatingSettings.getColor(this);
        ColorPickerDialogBuilder
                .with(this)
                .setTitle(R.string.color)
                .initialColor(oldColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(selectedColor -> ignoreColor(selectedColor))
                .setPositiveButton(android.R.string.ok,
                        (dialog, which, allColors) -> ignoreDialogSelection(dialog,which,allColors))
                .setNegativeButton(android.R.string.cancel,
                        (dialogInterface, i) -> onColorConfirmed(oldColor,dialogInterface,i))
                .setOnColorChangedListener(selectedColor -> applyOverlayColor(selectedColor))
                .build().show();
    }

    /**
     * Does nothing; the color has already been applied by the change listener.
     */
    private static void ignoreColor(int selectedColor) {
        // Stub method
    }

    /**
     * Does nothing; OK simply keeps the color the change listener last saved.
     */
    private static void ignoreDialogSelection(DialogInterface dialog, int which, Integer[] allColors) {
        // Stub method
    }

    /**
     * Called by Cancel with the color captured when the picker opened; it saves, pushes and
     * displays that color the same way applyOverlayColor does.
     */
    private void onColorConfirmed(int color, DialogInterface dialogInterface, int i) {
        FloatingSettings.setColor(this,color);
        FloatWindowService.updateFloatingWindow(this);
        colorOverviewText.setTextColor(color);
        colorOverviewText.setText(("0x" + Integer.toHexString(color)).toUpperCase());
    }

    /**
     * Runs on each change in the picker: the color is saved, the running floating window is
     * refreshed, and the summary text is recolored and rewritten in the same hex form as onCreate.
     */
    private void applyOverlayColor(int color) {
        FloatingSettings.setColor(this,color);
        FloatWindowService.updateFloatingWindow(this);
        colorOverviewText.setTextColor(color);
        colorOverviewText.setText(("0x" + Integer.toHexString(color)).toUpperCase());
    }

    /**
     * The tags name the fragments inside the fragment manager.
     */
    private void showSizeDialog(SizeDialogFragment sizeDialog,View view) {
        sizeDialog.show(getFragmentManager(),"dialog_size");
    }

    private void showOpacityDialog(OpacityDialogFragment opacityDialog,View view) {
        opacityDialog.show(getFragmentManager(),"dialog_opacity");
    }

    /**
     * Only passes the result on to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //ads
    private void openCookieBlastListing(View v) {
        // ACTION_VIEW with a web URI lets the system pick an app to open the store page; the
        // Listing and Details methods of each pair build the same intent.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=luo.cookieblastmania"));
        startActivity(i);
    }
    private void openCookieBlastDetails(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=luo.cookieblastmania"));
        startActivity(i);
    }
    private void openOneLineListing(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=luo.oneline"));
        startActivity(i);
    }
    private void openOneLineDetails(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=luo.oneline"));
        startActivity(i);
    }
    private void openUforAiderListing(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=luo.uforaider"));
        startActivity(i);
    }
    private void openUforAiderDetails(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=luo.uforaider"));
        startActivity(i);
    }
    private void openBusSubwayListing(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=luo.BusSubway"));
        startActivity(i);
    }
    private void openBusSubwayDetails(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=luo.BusSubway"));
        startActivity(i);
    }
}
