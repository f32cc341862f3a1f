/*
 * Shows a privacy policy dialog and stores the user's answer as the boolean preference
 * "acceptEULA", which isAccepted reads back. Each showDialog call builds a fresh dialog. The
 * accept and refuse buttons store the answer, log an analytics event and then notify the optional
 * listener. The showing flag keeps a second dialog from opening until a button or a cancel clears
 * it.
 */
package app.eula;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.util.AnalyticsLogger;

import luo.speedometergpspro.R;

public class EulaDialog {
    public EulaListener listener;
    public Context context;
    /**
     * The builder reads this when showDialog runs, so it must be set before that call. While it is
     * false, back or an outside tap can't close the dialog and the cancel listener never fires.
     */
    public boolean cancelable = false;
    public boolean showing = false;
    public AlertDialog dialog = null;
    public interface EulaListener {
        public void onRefuse();
        public void onAccept();
    }

    public EulaDialog(Context context) {
        this.context = context;
    }

    public boolean isAccepted() {
        // Defaults to false, so a user who never answered counts as not accepted.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("acceptEULA", false);
    }

    public void showDialog() {
        // A second call while a dialog is open does nothing. Each way out of the dialog below
        // resets the flag.
        if (showing)
            return;
        else
            showing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.privacy_policy);
        builder.setIcon(R.mipmap.ic_launcher);
        View view = LayoutInflater.from(context).inflate( R.layout.dialog_eula, null );
        TextView textEula = (TextView)view.findViewById(R.id.text_eula);
        // Without this, links inside the policy text would not respond to taps.
        textEula.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(view);
        builder.setCancelable(cancelable);
        builder.setPositiveButton("[√] " + context.getString(R.string.accept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The preference is written before the listener runs, so isAccepted already
                // returns true inside onAccept.
                AnalyticsLogger.getPrefEditorDefault(context).putBoolean("acceptEULA", true).apply();
                AnalyticsLogger.logAnalyticsEvent("EULA_ACCEPT", "EULA_ACCEPT", context);
                if (listener != null)
                    listener.onAccept();
                showing = false;
            }
        });
        builder.setNegativeButton("[×] " + context.getString(R.string.refuse), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AnalyticsLogger.getPrefEditorDefault(context).putBoolean("acceptEULA", false).apply();
                AnalyticsLogger.logAnalyticsEvent("EULA_REFUSE", "EULA_REFUSE", context);
                if (listener != null)
                    listener.onRefuse();
                showing = false;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showing = false;
            }
        });

        // Kept in the field so callers can reach the dialog that is showing.
        dialog = builder.create();
        dialog.show();
    }
}
