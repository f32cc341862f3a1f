package com.google.android.vending.licensing;

/** Stand-in for the licensing library's Policy (the library is not served). */
public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;

    /** Records the server's answer: LICENSED, NOT_LICENSED or RETRY. */
    void processServerResponse(int response);

    boolean allowAccess();
}
