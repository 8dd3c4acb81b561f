package com.zalvitec.android.sdk.net;

import android.content.Context;

import com.ft.android.sdk.utils.FTSDKUtils;
import com.zalvitec.android.sdk.QuickGameManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One request to the QuickGame server: its address from the "QG_SERVER" setting in
 * assets/overseasdk, and the form fields (null values left out) with the common ones added.
 */
public class RequestBuilder {
    final String server;
    final Map<String, String> fields = new HashMap<>();

    private RequestBuilder(String server) {
        this.server = server;
    }

    public static RequestBuilder build(Context context, Map<String, Object> params) {
        RequestBuilder request = new RequestBuilder(FTSDKUtils.getPropertiesParameter(context, "QG_SERVER"));
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() != null) {
                request.fields.put(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        request.fields.put("gameId", FTSDKUtils.getMetaParam(context, "UUGameId"));
        request.fields.put("channelId", FTSDKUtils.getMetaParam(context, "UUChannelId"));
        request.fields.put("deviceId", QuickGameManager.getInstance().getDeviceId(context));
        return request;
    }
}
