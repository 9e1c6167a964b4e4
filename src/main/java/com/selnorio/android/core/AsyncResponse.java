/*
 * Callback that receives the raw bytes an asynchronous operation produced once it finishes.
 */
package com.selnorio.android.core;

public interface AsyncResponse {
     void processFinish(byte[] output);
}
