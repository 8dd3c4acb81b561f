/*
 * Builds a device fingerprint: an uppercase hex MD5 over build fields, the advertising id, the
 * Android id and the system serial number. Any empty part is replaced by the text "null". The
 * pieces are also kept in instance fields, so each instance caches its Android id after the first
 * non-empty read. getADID calls the Play services advertising id client, which throws when called
 * on the main thread, and any such failure yields an empty id.
 */
package com.uu100.invitefriend.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class DeviceInfo {
    private String m_szDevIDShort = "";
    private String serialnum = "";
    private String allInfo = "";
    private String mAndroidId = "";
    private String TAG = "sdk_platform";

    public String getDeviceUniqueId(Context context) {
        MessageDigest localMessageDigest = null;
        try {
            localMessageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns null when MD5 is unavailable, before any device data is read.
            return null;
        }
        // Build fields are concatenated without separators to form the fixed hardware part of the
        // key.
        this.m_szDevIDShort = Build.BOARD + Build.BRAND + Build.DEVICE + Build.DISPLAY + Build.ID + Build.MANUFACTURER;

        String adId = getADID(context);
        String androidId = getAndroidId(context);
        try {
            // SystemProperties is hidden API, so it is reached by reflection. On any failure
            // serialnum keeps its previous value, which is initially empty.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serialnum = (String) (get.invoke(c, "ro.serialno", "unknown"));
        } catch (Exception ignored) {
        }
        // For example, with no advertising id the key is the build text, then "null", then the
        // Android id, then the serial.
        String key = m_szDevIDShort + (TextUtils.isEmpty(adId) ? "null" : adId) +
                (TextUtils.isEmpty(androidId) ? "null" : androidId) + (TextUtils.isEmpty(serialnum) ? "null" : serialnum);
        Log.d(TAG, "m_szDevIDShort:" + m_szDevIDShort);
        Log.d(TAG, "androidId:" + androidId);
        Log.d(TAG, "deviceId:" + adId);
        Log.d(TAG, "serialnum:" + serialnum);
        allInfo = "m_szDevIDShort:" + m_szDevIDShort + "&&androidId:" + androidId + "&&adid" + adId + "&&serialnum" + serialnum;
        localMessageDigest.update(key.getBytes(), 0, key.length());
        byte[] arrayOfByte = localMessageDigest.digest();
        String uniqueId = new String();
        // Each byte is masked to 0–255 and padded to two hex digits, so 0x0A becomes "0a". The
        // whole string is then uppercased, giving 32 characters.
        for (int i = 0; i < arrayOfByte.length; i++) {
            int j = 0xFF & arrayOfByte[i];
            if (j <= 15) {
                uniqueId += "0";
            }
            uniqueId += Integer.toHexString(j);
        }
        uniqueId = uniqueId.toUpperCase(Locale.ENGLISH);
        Log.d(TAG, "uniqueId:" + uniqueId);
        return uniqueId;
    }

    public static String getADID(Context ctx) {

        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
            return adInfo.getId();
        } catch (Exception google) {
            try {
                Settings.Secure.getString(ctx.getContentResolver(), "android_id");
            } catch (Exception e) {
            }
            return "";
        }
    }

    public String getAndroidId(Context ctx) {
        try {
            // The system setting is read again only while the cached value is null or empty.
            if (TextUtils.isEmpty(mAndroidId)) {
                mAndroidId = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
            }
            return mAndroidId;
        } catch (Exception e) {
        }
        return "";
    }
}
