/*
 * Builds form POST requests from RequestParams. Fields keep insertion order because RequestParams
 * stores them in a LinkedHashMap.
 */
package com.uu.okhttp.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class CommonRequest {
    /**
     * A form POST of the params to url.
     */
    public static Request createPostRequest(String url, RequestParams params) {
        // Values go in as given; RequestParams has already dropped nulls.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.urlParams.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }
}
