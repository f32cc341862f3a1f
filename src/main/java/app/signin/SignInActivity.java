/*
 * Builds a Google sign-in client in onCreate that asks for the account's email and the Drive file
 * scope. The result that comes back to onActivityResult becomes one call on the callback:
 * onSignedIn with the account, or onSignInFailed with the ApiException.
 */
package app.signin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.DriveScopes;

/**
 * Base of the screens that sign in to Google for Drive backup: subclasses start
 * {@code signInClient.getSignInIntent()} with request code 1 and hear the result through
 * {@link #callback}.
 */
public class SignInActivity extends ThemedStatusBarActivity {

    public static final String TAG = "SignInActivity";

    public GoogleSignInClient signInClient;
    public SignInCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DRIVE_FILE limits Drive access to files the app itself creates or opens.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .build();
        signInClient = GoogleSignIn.getClient(this, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and results that arrive with no callback set, are ignored once
        // super has seen them.
        if (requestCode != 1 || callback == null) {
            return;
        }
        try {
            // getResult throws ApiException when the sign-in task failed, for example when the
            // user cancelled it; the status code is logged before the callback hears of it.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            callback.onSignedIn(account);
        } catch (ApiException e) {
            Log.w(TAG, "Sign-in failed: " + e.getStatusCode());
            callback.onSignInFailed(e);
        }
    }

    public interface SignInCallback {
        void onSignedIn(GoogleSignInAccount account);

        void onSignInFailed(Exception e);

        void onSignedOut();

        void onSignOutFailed();
    }
}
