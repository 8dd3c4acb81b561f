// Stand-in for Google Play billing: answers unpaid unless a test allows purchases.
package com.ft.android.sdk.billing;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase that allowPurchasesForTest lets through is answered with purchase data (orderId,
 * productId, purchaseToken) and a signature over it. Answers arrive on the main thread.
 */
public final class GooglePlayBilling {
    public interface PurchaseListener {
        void onPurchased(String purchaseData, String signature);

        void onUnpaid();
    }

    private static volatile boolean purchasesAllowed = false;

    private GooglePlayBilling() {
    }

    /** For tests only. */
    public static void allowPurchasesForTest(boolean allowed) {
        purchasesAllowed = allowed;
    }

    public static void purchase(String productId, String orderNo, PurchaseListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!purchasesAllowed) {
            main.post(listener::onUnpaid);
            return;
        }
        try {
            String token = digest(productId + ":" + orderNo + ":" + System.nanoTime());
            String purchaseData = new JSONObject()
                    .put("orderId", "GPA." + token.substring(0, 16))
                    .put("productId", productId)
                    .put("purchaseToken", token)
                    .toString();
            String signature = digest(purchaseData);
            main.post(() -> listener.onPurchased(purchaseData, signature));
        } catch (JSONException | NoSuchAlgorithmException e) {
            main.post(listener::onUnpaid);
        }
    }

    private static String digest(String text) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(hash, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }
}
