package com.selrotor;

public final class R {
    private R() {
    }
}
