/*
 * Runs the same Drive sign-in flow as the plain-activity base, but for AppCompat activities.
 * signIn reuses a cached account that grants both the file and app-folder scopes, or else launches
 * the sign-in screen, whose result arrives in onActivityResult. onSignedIn builds the clients and
 * tells the callback whether the account came from the cache (true) or from the sign-in screen
 * result (false). isSignedIn applies the same scope check without building clients or calling
 * back.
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

import luo.speedometergps.BaseAppCompatActivity;

/**
 * 进行google drive和相关信息的处理
 * 并且初始化 DriveClient DriveResourceClient
 * <p>
 * Class to Sign into your Google account and get
 * DriveClient and DriveResourceClient objects.
 */

public abstract class BaseGoolgeDriveAppCompatActivity extends BaseAppCompatActivity {

    /**
     * Optional listener; when it is null, outcomes are dropped.
     */
    private AppCompatSignInCallback signInCallback;
    /**
     * Null until onSignedIn runs.
     */
    private DriveClient driveClient;
    private DriveResourceClient driveResourceClient;
    private TaskCompletionSource<DriveId> resultSource;

    /**
     * The flag is true when called from signIn with a cached account and false when called from
     * the sign-in result.
     */
    private void onSignedIn(GoogleSignInAccount signInAccount,boolean noFromSignInActivityResult) {
        driveClient = Drive.getDriveClient(getApplicationContext(), signInAccount);
        driveResourceClient = Drive.getDriveResourceClient(getApplicationContext(), signInAccount);

        if (signInCallback != null) {
            signInCallback.onSignInSuccess(signInAccount,noFromSignInActivityResult);
        }
    }

    //do sign in
    public void signIn() {

        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.SCOPE_FILE);//关于drive文件存放的问题
        requiredScopes.add(Drive.SCOPE_APPFOLDER);//关于drive文件存放的问题
        // Only an account granting both scopes is reused; any other account goes through the
        // interactive sign-in.
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (signInAccount != null && signInAccount.getGrantedScopes()
                .containsAll(requiredScopes)) {
            // True marks the cached-account path.
            onSignedIn(signInAccount,true);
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

    public void setSignInCallback(AppCompatSignInCallback signInCallback) {
        this.signInCallback = signInCallback;
    }

    /**
     * Returns true only when the last account grants both scopes. It builds no clients, so
     * getDriveResourceClient can still return null after this returns true until signIn has run.
     */
    public boolean isSignedIn(){
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.SCOPE_FILE);//关于drive文件存放的问题
        requiredScopes.add(Drive.SCOPE_APPFOLDER);//关于drive文件存放的问题
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (signInAccount != null && signInAccount.getGrantedScopes()
                .containsAll(requiredScopes)) {
            return true;
        }else{
            return false;
        }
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
                    if (this.signInCallback != null) {
                        this.signInCallback.onSignInFailed();
                    }
                    return;
                }
                Task<GoogleSignInAccount> getAccountTask =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                if (getAccountTask.isSuccessful()) {
                    // False marks the path that went through the sign-in screen.
                    onSignedIn(getAccountTask.getResult(),false);
                } else {
                    Log.e("BaseDriveActivity", "Sign-in failed.");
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
     * google SignInCallback
     */
    public interface AppCompatSignInCallback {
        /**
         * The flag separates reuse of a cached account (true) from a fresh interactive sign-in
         * (false).
         */
        void onSignInSuccess(GoogleSignInAccount account, boolean noFromSignInActivityResult);

        void onSignInFailed();
    }
}
