package com.obleno.sdk;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Waits for the tasks queued on the SDK's executor, such as the settings load that the app's start
 * queues, so that they are done before a test serves the ad server's host.
 */
public final class PendingSdkTasks {

    private PendingSdkTasks() {
    }

    public static void await() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        SdkEnvironment.executor.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
    }
}
