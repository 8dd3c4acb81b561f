package com.zalvitec.android.sdk.pay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Transport encoding of Google Play purchase data: Base64 of its UTF-8 bytes.
 */
public class PayDataEncoder {
    public static String encode(String purchaseData) {
        return Base64.encodeToString(purchaseData.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
