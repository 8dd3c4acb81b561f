package com.uu.okhttp.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a request; a null value is left out.
 */
public class RequestParams {
    final Map<String, String> urlParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (value != null) {
            urlParams.put(key, value);
        }
    }

    public void put(String key, int value) {
        urlParams.put(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        return urlParams.toString();
    }
}
