/*
 * Helps an activity handle runtime permissions. It filters a list down to the permissions not yet
 * granted and asks for them through the system prompt. When the user must grant them by hand, it
 * shows a dialog whose grant button opens this app's settings page. The dialog field also acts as
 * a guard so only one such dialog exists at a time: it is set when shown and cleared on cancel or
 * dismiss. Callers receive button events through PermissionCallback.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import luo.speedometergpspro.R;

public class PermissionHelper {
    public AlertDialog dialog;
    public Context context;

    public interface PermissionCallback {
        public void onHelp();
        public void onGrant();
        public void onExit();
        public void onCancel();
    }

    public PermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the denied permissions in their input order, as a new array sized to fit. An empty
     * input or a fully granted list gives an empty array. For example, with CAMERA granted and
     * ACCESS_FINE_LOCATION denied, the input {CAMERA, ACCESS_FINE_LOCATION} yields
     * {ACCESS_FINE_LOCATION}.
     */
    public String[] filterUngranted(String[] permissions) {
        int length = permissions.length;
        ArrayList<String> ungranted = new ArrayList<>();

        for (int i = 0; i < length; i++) {
            String permission = permissions[i];
            // -1 means the permission is denied
            boolean denied = ContextCompat.checkSelfPermission(context, permission) == -1;
            if (denied) {
                ungranted.add(permissions[i]);
                // Prints the index in the input array, not the index in the result.
                System.out.println(i + ":" + permissions[i]);
            }
        }

        String[] array = new String[ungranted.size()];
        return ungranted.toArray(array);
    }

    /**
     * The dialog is built from the context parameter, not the field. The exit button casts that
     * parameter to Activity, so it must be an Activity when showNegative is true.
     */
    public void showPermissionDialog(Context context, boolean cancelable, int iconId, boolean showNegative, PermissionCallback callback) {
        // A non-null dialog means one is still showing; the listeners below reset the field.
        if (dialog != null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_need_permissions, null);
        ((ImageView) view.findViewById(R.id.permissions_storage)).setImageResource(iconId);

        builder.setIcon(R.drawable.ic_account_key);
        builder.setTitle(R.string.need_permission);
        builder.setView(view);
        builder.setPositiveButton(R.string.grant_permission, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null)
                    callback.onGrant();
                // The callback runs first, then the app details screen opens. This code receives
                // no result back from that screen.
                openAppSettings();
            }
        });
        builder.setNeutralButton(R.string.help, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null)
                    callback.onHelp();
            }
        });
        if (showNegative)
            builder.setNegativeButton(R.string.exit_app, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null)
                        callback.onExit();
                    ((Activity) context).finish();
                }
            });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null)
                    callback.onCancel();
                PermissionHelper.this.dialog = null;
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs however the dialog closes, button taps included, so a later
                // showPermissionDialog call can open a new dialog.
                PermissionHelper.this.dialog = null;
            }
        });

        // show() creates the dialog, displays it and returns it, which arms the guard above.
        dialog = builder.show();
    }

    public void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }


    public void requestPermissions(String[] permissions, int requestCode) {
        // Needs an Activity context. The outcome arrives in that activity's permission result
        // callback with the same requestCode.
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }
}
