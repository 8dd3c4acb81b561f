/*
 * Reads an asset file into a single string and parses it as a JSON object; HGSDKProxy.getConfig
 * uses it for config.json. Lines are joined without their line breaks. Read errors and parse
 * errors are only printed, so callers get a partial or empty string, or a null object.
 */
package com.daldaza.hotgame;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataUtil {
    Context context;
    String string;


    public static String getString(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        AssetManager am = context.getAssets();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)))) {
            String next = "";
            while (null != (next = br.readLine())) {
                sb.append(next);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static JSONObject getJsonObject(Context context, String fileName) {
        try {
            // A missing file leaves the string empty, and new JSONObject("") throws, so this
            // returns null.
            return new JSONObject(getString(context, fileName));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


}
