/*
 * Base activity that signs the user into a Google account with Drive file and app-folder scopes
 * and then builds Drive clients for subclasses. signIn reuses the last signed-in account when it
 * already grants both scopes. Otherwise it launches the sign-in screen with request code 0, and
 * onActivityResult finishes the flow. Both success paths end in onSignedIn, which stores the
 * clients and notifies the callback given to setSignInCallback, while failures call
 * onSignInFailed. The silent path calls back immediately, so the callback must be set before
 * signIn to receive that outcome.
 */
package luo.googledrive;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashSet;
import java.util.Set;

import luo.speedometergps.BaseFragmentActivity;

public abstract class BaseGoolgeDriveActivity extends BaseFragmentActivity {
    /**
     * Optional listener; when it is null, outcomes are dropped.
     */
    private SignInCallback signInCallback;
    /**
     * Both clients stay null until a sign-in succeeds.
     */
    private DriveClient driveClient;
    private DriveResourceClient driveResourceClient;
    private TaskCompletionSource<DriveId> resultSource;

    /**
     * Builds both clients for the account from the application context, then notifies the
     * callback.
     */
    private void onSignedIn(GoogleSignInAccount signInAccount) {
        driveClient = Drive.getDriveClient(getApplicationContext(), signInAccount);
        driveResourceClient = Drive.getDriveResourceClient(getApplicationContext(), signInAccount);

        if (signInCallback != null) {
            signInCallback.onSignInSuccess(signInAccount);
        }
    }

    //do sign in
    public void signIn() {

        // Used only to check the cached account's grants; the same two scopes are requested below
        // when signing in again.
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.SCOPE_FILE);//关于drive文件存放的问题
        requiredScopes.add(Drive.SCOPE_APPFOLDER);//关于drive文件存放的问题
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        // An account granting only one of the two scopes goes through the interactive sign-in
        // again.
        if (signInAccount != null && signInAccount.getGrantedScopes()
                .containsAll(requiredScopes)) {
            onSignedIn(signInAccount);
        } else {
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestScopes(Drive.SCOPE_FILE)
                            .requestScopes(Drive.SCOPE_APPFOLDER)
                            .build();

            GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
            // Request code 0 routes the result to case 0 in onActivityResult.
            startActivityForResult(signInClient.getSignInIntent(), 0);
        }
    }

    public void setSignInCallback(SignInCallback signInCallback) {
        this.signInCallback = signInCallback;
    }

    /**
     * Returns null before a successful sign-in.
     */
    protected DriveResourceClient getDriveResourceClient() {
        return driveResourceClient;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Sign-in
                if (resultCode != RESULT_OK) {
                    Log.e("BaseDriveActivity", "Sign-in failed.");
                    System.out.println("resultCode != RESULT_OK");
                    if (this.signInCallback != null) {
                        this.signInCallback.onSignInFailed();
                    }
                    return;
                }
                // The task from getSignedInAccountFromIntent is already complete, so isSuccessful
                // can be checked at once.
                Task<GoogleSignInAccount> getAccountTask =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                if (getAccountTask.isSuccessful()) {
                    onSignedIn(getAccountTask.getResult());
                } else {
                    Log.e("BaseDriveActivity", "Sign-in failed.");
                    System.out.println("getAccountTask.isSuccessful() != true");
                    if (this.signInCallback != null) {
                        this.signInCallback.onSignInFailed();
                    }
                }
                break;

            // Code 1 carries a DriveId in the "response_drive_id" extra.
            case 1:
                // resultSource has no assignment in this class, so a code 1 result is ignored
                // while it is unset.
                if (resultSource == null) {
                    break;
                }
                if (resultCode == RESULT_OK) {
                    DriveId driveId = data.getParcelableExtra("response_drive_id");
                    resultSource.setResult(driveId);
                } else {
                    resultSource.setException(new RuntimeException("Unable to open file"));
                }
                break;
            // Other request codes are ignored.
            default:
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * onSignInSuccess runs after the Drive clients are built; onSignInFailed runs for either
     * failure branch in onActivityResult.
     */
    public interface SignInCallback {
        public void onSignInSuccess(GoogleSignInAccount account);

        public void onSignInFailed();
    }
}
