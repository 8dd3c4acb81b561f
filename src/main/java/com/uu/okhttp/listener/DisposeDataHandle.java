/*
 * Holds the listener that CommonOkHttpClient.post calls back on the main thread.
 */
package com.uu.okhttp.listener;

public class DisposeDataHandle {
    public final DisposeDataListener mListener;

    public DisposeDataHandle(DisposeDataListener listener) {
        this.mListener = listener;
    }
}
