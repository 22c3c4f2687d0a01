package com.obleno.sdk.csapi.loader;

/**
 * Work that runs on a worker thread, then hands its result on in onPostExecute.
 */
public interface AdRequestTask {
    void doInBackground();

    void onPostExecute();
}
