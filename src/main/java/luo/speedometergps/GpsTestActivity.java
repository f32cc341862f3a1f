/*
 * Shows a scrolling log of the GPS status messages that the shared GpsMonitor pushes to this
 * screen, and lets the user mail the collected log. The activity registers itself with the monitor
 * it gets from the application object in onCreate, and unregisters in onDestroy, so messages only
 * arrive while the screen exists.
 */
package luo.speedometergps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import luo.app.App;
import luo.e.GpsMonitor;
import luo.speedometergpspro.R;

public class GpsTestActivity extends BaseActivity implements GpsMonitor.GpsMonitorListener {
    private TextView gpsLogTextView;
    private Button sendToMeButton;
    private GpsMonitor gpsMonitor;

    @Override
    public void onGpsStatusChanged(String logMsg) {
        // Each message is appended after a blank line, so the view holds every message received
        // since the screen was created, not just the latest.
        gpsLogTextView.setText(gpsLogTextView.getText() + "\n\n" + logMsg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_test);
        gpsLogTextView = (TextView) findViewById(R.id.gps_log);
        gpsLogTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        sendToMeButton = (Button) findViewById(R.id.send_to_me);
        sendToMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI offers only apps that handle mailto links; the
                // current log text becomes the mail body.
                Intent sendEmail = new Intent(Intent.ACTION_SENDTO);
                sendEmail.setData(Uri.parse("mailto:feedback@mail.example"));
                sendEmail.putExtra(Intent.EXTRA_SUBJECT, "GPS Status");
                sendEmail.putExtra(Intent.EXTRA_TEXT, gpsLogTextView.getText());
                try {
                    startActivity(sendEmail);
                } catch (ActivityNotFoundException e) {
                    // No mail app is installed; the log stays on screen.
                }
            }
        });
        // The monitor belongs to the application object and outlives this activity, so the
        // registration made here has to be undone in onDestroy.
        gpsMonitor = ((App) getApplication()).getGpsMonitor();
        gpsMonitor.addListener(this);
    }

    @Override
    protected void onDestroy() {
        gpsMonitor.removeListener();
        super.onDestroy();
    }

}
