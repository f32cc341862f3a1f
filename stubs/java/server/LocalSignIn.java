// Stand-in for Google sign-in through Play services (the account picker that answers
// GoogleSignInClient's sign-in intent), which can't run here: signs in one local account, keeps it
// as the last signed-in account as the sign-in hub does, and gives the result the app reads.
package server;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;

public class LocalSignIn {
    /** The result intent for the sign-in request, as GoogleSignIn.getSignedInAccountFromIntent reads it. */
    public static Intent signIn(Context context, String email) {
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account(email, "com.google"));
        zbn.zbc(context).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        return new Intent().putExtra("googleSignInAccount", account);
    }
}
