package com.selrotor;

import com.selrotor.core.async.SuccessCallback;

import java.util.concurrent.CountDownLatch;

public final class ConfigSyncTask$1 extends SuccessCallback {
    private ConfigSyncTask task;
    private CountDownLatch latch;

    public ConfigSyncTask$1(ConfigSyncTask configSyncTask, CountDownLatch countDownLatch) {
        super();
        this.task = configSyncTask;
        this.latch = countDownLatch;
    }

    @Override
    public final void onFinished(Object object) {
        this.latch.countDown();
    }
}
