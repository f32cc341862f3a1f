package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the licensing library's LicenseChecker (the library is not served). Its server
 * always refuses: every check records NOT_LICENSED in the policy and ends, on the main thread,
 * in the callback's dontAllow(Policy.NOT_LICENSED). It never allows.
 */
public class LicenseChecker {
    public final Context context;
    public final Policy policy;
    public final String publicKey;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.context = context;
        this.policy = policy;
        this.publicKey = encodedPublicKey;
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        // This refuses even when the policy already allows, where the library answers allow at
        // once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                policy.processServerResponse(Policy.NOT_LICENSED);
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    /** Drops answers not yet delivered. */
    public synchronized void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
