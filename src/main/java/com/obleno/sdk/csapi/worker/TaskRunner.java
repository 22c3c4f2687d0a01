package com.obleno.sdk.csapi.worker;

import android.os.Handler;
import android.os.Looper;

import com.obleno.sdk.csapi.loader.AdRequestTask;

/**
 * Runs a task's doInBackground on the running thread, then posts its onPostExecute to the looper
 * of the thread that created this runner.
 */
public class TaskRunner implements Runnable {
    private final AdRequestTask task;
    private final Handler handler = new Handler(Looper.myLooper());

    public TaskRunner(AdRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.doInBackground();
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.onPostExecute();
            }
        });
    }
}
