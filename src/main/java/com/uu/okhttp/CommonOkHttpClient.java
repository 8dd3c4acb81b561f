/*
 * One shared OkHttpClient serves every call. post enqueues the request and returns the Call, which
 * can be used to cancel it. The callback reads the whole body on OkHttp's thread and posts one
 * outcome per call to the main thread.
 */
package com.uu.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.uu.okhttp.listener.DisposeDataHandle;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests asynchronously; the handle's listener hears the reply body or the failure on the
 * main thread.
 */
public class CommonOkHttpClient {
    /**
     * Shared, so all calls reuse one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static Call post(Request request, final DisposeDataHandle handle) {
        final Handler main = new Handler(Looper.getMainLooper());
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> handle.mListener.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including a failed body
                // read.
                try (Response reply = response) {
                    // Read here before posting, because the body cannot be read once the response
                    // is closed.
                    String body = reply.body().string();
                    if (reply.isSuccessful()) {
                        main.post(() -> handle.mListener.onSuccess(body));
                    } else {
                        // A non-2xx status still delivers its body as a failure String, for
                        // example "HTTP 500: " followed by the body.
                        main.post(() -> handle.mListener.onFailure("HTTP " + reply.code() + ": " + body));
                    }
                } catch (IOException e) {
                    main.post(() -> handle.mListener.onFailure(e));
                }
            }
        });
        return call;
    }
}
