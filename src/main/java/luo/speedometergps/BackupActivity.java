/*
 * Shows the backup choices screen, with the device brand and model and the signed-in account's
 * email, and routes to phone backup or cloud-drive backup. The drive entry opens the drive page
 * directly when an account was already signed in at creation. Otherwise it starts the inherited
 * sign-in client's flow, whose outcome arrives through the callback set here.
 */
package luo.speedometergps;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.signin.SignInActivity;
import app.util.ClickFilter;
import app.util.ToolbarUtils;

import luo.speedometergpspro.R;

public class BackupActivity extends SignInActivity {
    public static final int initialPage = 0;

    public ImageView backButton;

    public LinearLayout phoneContainer;
    public LinearLayout driveContainer;
    public TextView phoneModelView;
    public TextView userEmailView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        backButton = (ImageView) findViewById(R.id.iv_back);
        ToolbarUtils.setupIconButton(this, backButton, true, R.drawable.ic_left_arrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickFilter drops repeated fast taps so the screen is not finished twice.
                if (ClickFilter.isFastClick(v.getId()))
                    return;
                finish();
            }
        });
        phoneModelView = (TextView) findViewById(R.id.phone_model);
        phoneModelView.setText(Build.BRAND + " " + Build.MODEL);
        userEmailView = (TextView) findViewById(R.id.user_email);
        // Read once at creation; the drive click handler below checks this captured value to
        // choose between the drive page and sign-in.
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            userEmailView.setText(account.getEmail());
            userEmailView.setVisibility(View.VISIBLE);
        } else {
            userEmailView.setText("");
            userEmailView.setVisibility(View.GONE);
        }

        // Stored in the inherited callback field. A successful sign-in shows the email and opens
        // the drive page itself; a failure hides the email row.
        callback = new SignInCallback() {
            @Override
            public void onSignedIn(GoogleSignInAccount signedInAccount) {
                userEmailView.setText(signedInAccount.getEmail());
                userEmailView.setVisibility(View.VISIBLE);
                // go to google drive backup page
                startActivity(new Intent(BackupActivity.this, BackupGoogleDriveActivity.class));
            }

            @Override
            public void onSignInFailed(Exception e) {
                userEmailView.setText("");
                userEmailView.setVisibility(View.GONE);
            }

            @Override
            public void onSignedOut() {

            }

            @Override
            public void onSignOutFailed() {

            }
        };

        phoneContainer = (LinearLayout) findViewById(R.id.phone_container);
        phoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastClick())
                    return;
                startActivity(new Intent(BackupActivity.this, BackupPhoneActivity.class));
            }
        });
        driveContainer = (LinearLayout) findViewById(R.id.google_drive_container);
        driveContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastClick())
                    return;
                if (account != null) {
                    startActivity(new Intent(BackupActivity.this, BackupGoogleDriveActivity.class));
                } else {
                    Log.d(SignInActivity.TAG, "Requesting sign-in");
                    // The sign-in result returns to this activity's result handling, which ends in
                    // the callback above.
                    startActivityForResult(signInClient.getSignInIntent(), 1);
                }
            }
        });
    }
}
