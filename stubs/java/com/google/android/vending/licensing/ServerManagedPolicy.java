package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing library's ServerManagedPolicy (the library is not served): allows
 * access only after a LICENSED answer, which the stand-in server never gives.
 */
public class ServerManagedPolicy implements Policy {
    public final Context context;
    public final AESObfuscator obfuscator;
    public int lastResponse = RETRY;

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }

    @Override
    public void processServerResponse(int response) {
        lastResponse = response;
    }

    @Override
    public boolean allowAccess() {
        return lastResponse == LICENSED;
    }
}
