/*
 * Each public method names one server action and delegates to post. post adds "quickgame/" and the
 * action to the server address, sends the fields as a form, and parses the body. A non-2xx status
 * becomes an IOException, and a body that is not JSON becomes a JSONException. One shared client
 * serves every action.
 */
package com.zalvitec.android.sdk.net;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QuickGame server's actions. Each call POSTs the request's fields as a form, blocks, and
 * returns the server's JSON reply; call it off the main thread.
 */
public class HttpApi {
    /**
     * Shared across all actions. post calls execute on it, so the result comes back on the calling
     * thread.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static JSONObject guestLogin(RequestBuilder request) throws IOException, JSONException {
        return post(request, "guestLogin");
    }

    public static JSONObject orderPay(RequestBuilder request) throws IOException, JSONException {
        return post(request, "orderPay");
    }

    public static JSONObject verifyGooglePlay(RequestBuilder request) throws IOException, JSONException {
        return post(request, "verifyGooglePlay");
    }

    public static JSONObject fbShareEvent(RequestBuilder request) throws IOException, JSONException {
        return post(request, "fbShareEvent");
    }

    public static JSONObject fbActInit(RequestBuilder request) throws IOException, JSONException {
        return post(request, "fbActInit");
    }

    public static JSONObject fbLikeEvent(RequestBuilder request) throws IOException, JSONException {
        return post(request, "fbLikeEvent");
    }

    public static JSONObject fbInviteEvent(RequestBuilder request) throws IOException, JSONException {
        return post(request, "fbInviteEvent");
    }

    public static JSONObject fbUserClaimEvent(RequestBuilder request) throws IOException, JSONException {
        return post(request, "fbUserClaimEvent");
    }

    private static JSONObject post(RequestBuilder request, String action) throws IOException, JSONException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : request.fields.entrySet()) {
            form.add(field.getKey(), field.getValue());
        }
        // The address is plain concatenation: a server value S gives S + "quickgame/guestLogin",
        // so S needs its own trailing slash.
        Request httpRequest = new Request.Builder().url(request.server + "quickgame/" + action).post(form.build()).build();
        // try-with-resources closes the response, including when the status check throws.
        try (Response response = client.newCall(httpRequest).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + action);
            }
            // The whole body is read into memory before it is parsed.
            return new JSONObject(response.body().string());
        }
    }
}
