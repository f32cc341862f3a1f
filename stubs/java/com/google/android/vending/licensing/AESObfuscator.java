package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's AESObfuscator (the library is not served). It only keeps
 * what it is built from: the stand-in policy stores nothing, so nothing is obfuscated.
 */
public class AESObfuscator {
    public final byte[] salt;
    public final String applicationId;
    public final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
