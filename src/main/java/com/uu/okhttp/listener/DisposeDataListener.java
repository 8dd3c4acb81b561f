package com.uu.okhttp.listener;

public interface DisposeDataListener {
    /** The reply body, as a String. */
    void onSuccess(Object responseObj);

    /** The failure, never null: the IOException, or an HTTP error status. */
    void onFailure(Object reasonObj);
}
