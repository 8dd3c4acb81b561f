/*
 * Starts payment orders and verifies Google Play purchases against the backend for the owning
 * QuickGameSdkService, reporting each outcome as a success or error broadcast. Each public entry
 * point checks for a logged-in user inside a Runnable passed to service.execute, then builds a
 * parameter map, sends it through RequestBuilder and an HttpApi call, and branches on the reply's
 * "result" flag. verifyGooglePlay retries once through verifyGooglePlayAgain, which reports
 * failure directly. verifyGooglePlayHistoryOrder makes a single attempt and, on failure, also
 * records a tracking event. Every error path ends in broadcastErrorMessage, which turns a server
 * error object, or its absence, into a message string.
 */
package com.zalvitec.android.sdk.service.binder;

import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import com.zalvitec.android.sdk.R;
import com.zalvitec.android.sdk.analytics.EventTracker;
import com.zalvitec.android.sdk.bean.QGOrderInfo;
import com.zalvitec.android.sdk.bean.QGRoleInfo;
import com.zalvitec.android.sdk.bean.QGUserData;
import com.zalvitec.android.sdk.net.HttpApi;
import com.zalvitec.android.sdk.net.RequestBuilder;
import com.zalvitec.android.sdk.pay.PayDataEncoder;
import com.zalvitec.android.sdk.service.QuickGameSdkService;
import com.zalvitec.android.sdk.service.SdkHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentBinder extends Binder {
    public QuickGameSdkService service;

    public PaymentBinder(QuickGameSdkService service) {
        this.service = service;
    }

    /**
     * Static accessor for the service field; it does no null check on the binder.
     */
    public static QuickGameSdkService getService(PaymentBinder binder) {
        return binder.service;
    }

    /**
     * qgOrderInfo is read for the request and also written back on success, so the caller's object
     * is changed from inside the Runnable.
     */
    public void payOrder(final QGOrderInfo qgOrderInfo, final QGRoleInfo qgRoleInfo) {
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // With no user, broadcastErrorMessage gets null and falls back to
                // qg_err_connect_service. This is the same PAY_ORDER error that an exception in
                // the try block produces.
                if (SdkHolder.getInstance().getUserManager() == null
                        || SdkHolder.getInstance().getUserManager().getUserData() == null) {
                    broadcastErrorMessage("com.quickgame.android.sdk.PAY_ORDER", null);
                    return;
                }

                try {
                    QGUserData qgUserData = SdkHolder.getInstance().getUserManager().getUserData();
                    Log.d("QGPaymentBinder", "userData.getUid() = " + qgUserData.getUid());
                    // qgRoleInfo must be non-null; otherwise the NullPointerException reaches the
                    // catch and produces the generic PAY_ORDER error.
                    Map<String, Object> params = new HashMap<>();
                    params.put("uid", qgUserData.getUid());
                    Log.d("QGPaymentBinder", "payType" + qgOrderInfo.getPayType());
                    params.put("payType", qgOrderInfo.getPayType());
                    params.put("orderSubject", qgOrderInfo.getOrderSubject());
                    params.put("productOrderNo", qgOrderInfo.getProductOrderId());
                    params.put("extrasParams", qgOrderInfo.getExtrasParams());

                    //role args
                    params.put("serverName", qgRoleInfo.getServerName());
                    params.put("roleName", qgRoleInfo.getRoleName());
                    params.put("roleLevel", qgRoleInfo.getRoleLevel());
                    params.put("goodsId", qgOrderInfo.getGoodsId());
                    params.put("callbackUrl", qgOrderInfo.getCallbackURL());
                    JSONObject jsonObject = HttpApi.orderPay(RequestBuilder.build(service, params));
                    Log.d("QGPaymentBinder", "orderPay=" + jsonObject.toString());
                    if (jsonObject.has("result")) {
                        Log.d("QGPaymentBinder", "" + jsonObject.getBoolean("result"));
                    }
                    // Checking has first means a reply without "result" goes to the error branch
                    // instead of throwing. A non-boolean value still throws into the catch.
                    if (jsonObject.has("result") && jsonObject.getBoolean("result")) {
                        Log.d("QGPaymentBinder", "11111111111");
                        // If "data" is present but is not an object, getJSONObject throws, and the
                        // caller gets the generic error despite a true result.
                        if (jsonObject.has("data")) {
                            JSONObject jdata = jsonObject.getJSONObject("data");
                            // The server's order number is stored only when "orderNo" exists. A
                            // success reply without it still broadcasts success and leaves the
                            // order number on qgOrderInfo unchanged.
                            if (jdata.has("orderNo")) {
                                Log.d("QGPaymentBinder", "orderNo==" + jdata.getString("orderNo"));
                                // 接口返回中包含了服务器的订单号
                                qgOrderInfo.setQkOrderNo(jdata.getString("orderNo"));
                            }
                        }
                        // The whole reply is broadcast, not just "data", so receivers see orderNo
                        // inside it as well as on qgOrderInfo.
                        service.broadcastSuccess("com.quickgame.android.sdk.PAY_ORDER", jsonObject.toString());
                    } else {
                        Log.d("QGPaymentBinder", "2222222222222");
                        // Passing the reply lets broadcastErrorMessage use the server's
                        // error.message when one is present.
                        broadcastErrorMessage("com.quickgame.android.sdk.PAY_ORDER", jsonObject);
                    }
                } catch (Exception e) {
                    Log.d("QGPaymentBinder", "3333333333");
                    broadcastErrorMessage("com.quickgame.android.sdk.PAY_ORDER", null);
                }
            }
        };
        service.execute(myRunnable);
    }

    /**
     * First of at most two verification attempts. This method never broadcasts a verification
     * error itself: a false or missing result, or any exception, hands the same arguments to
     * verifyGooglePlayAgain.
     */
    public void verifyGooglePlay(final String purchaseData, final String signature, final String orderId) {
        Log.d("QGPaymentBinder", "verifyGooglePlay");
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // The user data is checked here but not sent in the request, and this case is
                // broadcast under PAY_ORDER rather than a verification action.
                if (SdkHolder.getInstance().getUserManager() == null
                        || SdkHolder.getInstance().getUserManager().getUserData() == null) {
                    broadcastErrorMessage("com.quickgame.android.sdk.PAY_ORDER", null);
                    return;
                }

                Log.d("QGPaymentBinder", "signature:" + signature);
                Log.d("QGPaymentBinder", "purchaseData" + purchaseData);
                Log.d("QGPaymentBinder", "orderNum" + orderId);
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("signature", signature);
                    // Only purchaseData passes through PayDataEncoder; signature and orderNum are
                    // sent as given.
                    params.put("purchaseData", PayDataEncoder.encode(purchaseData));
                    params.put("orderNum", orderId);
                    JSONObject jsonObject = HttpApi.verifyGooglePlay(RequestBuilder.build(service, params));
                    Log.d("QGPaymentBinder", "return:" + jsonObject);
                    if (jsonObject.has("result") && jsonObject.getBoolean("result")) {
                        service.broadcastSuccess("com.quickgame.android.sdk.VERIFY_GOOGLE_PLAY", jsonObject.toString());
                    } else {
                        // The retry schedules a fresh Runnable through service.execute instead of
                        // repeating the request inline.
                        verifyGooglePlayAgain(purchaseData, signature, orderId);
                    }
                } catch (Exception e) {
                    verifyGooglePlayAgain(purchaseData, signature, orderId);
                }
            }
        };
        service.execute(myRunnable);
    }

    /**
     * Sends the same request as the first attempt but ends the chain by broadcasting errors on
     * VERIFY_GOOGLE_PLAY. Since it never calls itself, one verifyGooglePlay call makes at most two
     * requests.
     */
    public final void verifyGooglePlayAgain(final String purchaseData, final String signature, final String orderId) {
        Log.d("QGPaymentBinder", "verifyGooglePlayAgain");
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (SdkHolder.getInstance().getUserManager() == null
                        || SdkHolder.getInstance().getUserManager().getUserData() == null) {
                    broadcastErrorMessage("com.quickgame.android.sdk.PAY_ORDER", null);
                    return;
                }

                Log.d("QGPaymentBinder", "signature:" + signature);
                Log.d("QGPaymentBinder", "purchaseData" + purchaseData);
                Log.d("QGPaymentBinder", "orderNum" + orderId);
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("signature", signature);
                    params.put("purchaseData", PayDataEncoder.encode(purchaseData));
                    params.put("orderNum", orderId);
                    JSONObject jsonObject = HttpApi.verifyGooglePlay(RequestBuilder.build(service, params));
                    Log.d("QGPaymentBinder", "return:" + jsonObject);
                    if (jsonObject.has("result") && jsonObject.getBoolean("result")) {
                        service.broadcastSuccess("com.quickgame.android.sdk.VERIFY_GOOGLE_PLAY", jsonObject.toString());
                    } else {
                        broadcastErrorMessage("com.quickgame.android.sdk.VERIFY_GOOGLE_PLAY", jsonObject);
                    }
                } catch (Exception e) {
                    broadcastErrorMessage("com.quickgame.android.sdk.VERIFY_GOOGLE_PLAY", null);
                }
            }
        };
        service.execute(myRunnable);
    }

    /**
     * Verifies a purchase with a single attempt and no retry, reporting success and failure on
     * VERIFY_GOOGLE_PLAY_ON_START.
     */
    public void verifyGooglePlayHistoryOrder(final String purchaseData, final String signature, final String orderId) {
        Log.d("QGPaymentBinder", "verifyGooglePlayHistoryOrder");
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (SdkHolder.getInstance().getUserManager() == null
                        || SdkHolder.getInstance().getUserManager().getUserData() == null) {
                    Log.e("QGPaymentBinder", "userdata is null");
                    broadcastErrorMessage("com.quickgame.android.sdk.PAY_ORDER", null);
                    return;
                }

                Log.d("QGPaymentBinder", "signature:" + signature);
                Log.d("QGPaymentBinder", "purchaseData" + purchaseData);
                Log.d("QGPaymentBinder", "orderNum" + orderId);
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("signature", signature);
                    params.put("purchaseData", PayDataEncoder.encode(purchaseData));
                    params.put("orderNum", orderId);
                    JSONObject jsonObject = HttpApi.verifyGooglePlay(RequestBuilder.build(service, params));
                    if (jsonObject.has("result") && jsonObject.getBoolean("result")) {
                        service.broadcastSuccess("com.quickgame.android.sdk.VERIFY_GOOGLE_PLAY_ON_START", jsonObject.toString());
                    } else {
                        // The error is broadcast first, then a tracking event records the uid,
                        // Google order id, SDK order id, a local timestamp and the raw reply.
                        broadcastErrorMessage("com.quickgame.android.sdk.VERIFY_GOOGLE_PLAY_ON_START", jsonObject);
                        Map<String, Object> map = new HashMap<>();
                        map.put("uid", SdkHolder.getInstance().getUserManager().getUserData().getUid());
                        try {
                            // purchaseData is parsed as JSON to read "orderId". If it cannot be
                            // parsed or lacks that key, the whole purchaseData string is recorded
                            // instead.
                            JSONObject googlePlayObject = new JSONObject(purchaseData);
                            map.put("googleOrderId", googlePlayObject.getString("orderId"));

                        } catch (Exception e) {
                            map.put("googleOrderId", purchaseData);

                        }
                        map.put("sdkOrderId", orderId);
                        // Formatted with the device's default locale and time zone using the
                        // pattern yyyy-MM-dd HH:mm:ss.
                        map.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                        map.put("result", jsonObject.toString());
                        EventTracker.getInstance().trackEvent("VerifyHistoryOrderFailBeforePay", map);
                    }
                } catch (Exception e) {
                    // The exception path records the same event, but "result" holds "Exception "
                    // plus the message. For example, a message of "timeout" gives "Exception
                    // timeout", and a null message gives "Exception null".
                    broadcastErrorMessage("com.quickgame.android.sdk.VERIFY_GOOGLE_PLAY_ON_START", null);
                    Map<String, Object> map = new HashMap<>();
                    map.put("uid", SdkHolder.getInstance().getUserManager().getUserData().getUid());
                    try {
                        JSONObject googlePlayObject = new JSONObject(purchaseData);
                        map.put("googleOrderId", googlePlayObject.getString("orderId"));

                    } catch (Exception ex) {
                        map.put("googleOrderId", purchaseData);

                    }
                    map.put("sdkOrderId", orderId);
                    map.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                    map.put("result", "Exception " + e.getMessage());
                    EventTracker.getInstance().trackEvent("VerifyHistoryOrderFailBeforePay", map);

                }
            }
        };
        service.execute(myRunnable);
    }

    /**
     * Static bridge that lets code holding only the binder trigger the same error broadcast.
     */
    public static void notifyError(PaymentBinder binder, String action, JSONObject errorData) {
        binder.broadcastErrorMessage(action, errorData);
    }

    /**
     * Resolves the message to broadcast. A server error.message is used when it can be read and is
     * non-empty; otherwise the qg_err_connect_service string is used.
     */
    public final void broadcastErrorMessage(String action, JSONObject errorData) {
        Log.d("QGPaymentBinder", "broadcastErrorMessage" + " " + "&&error:" + errorData);
        String errorMessage = null;
        // A null errorData, or one without "error", skips straight to the fallback below.
        if (errorData != null && errorData.has("error")) {
            try {
                JSONObject errorObject = errorData.getJSONObject("error");
                errorMessage = errorObject.getString("message");
                // The id is read only for logging, but getString throws when it is missing. So
                // {"error":{"message":"Bad"}} ends in the catch, and "Bad" is replaced with the
                // fallback string.
                String errorId = errorObject.getString("id");
                Log.d("QGPaymentBinder", "errorData message" + errorMessage);
                Log.d("QGPaymentBinder", "errorData id" + errorId);
            } catch (JSONException e) {
                errorMessage = service.getString(R.string.qg_err_connect_service);
            }
        }

        // Covers both null and empty messages. For example, {"error":{"id":"3","message":""}}
        // falls back to qg_err_connect_service.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = service.getString(R.string.qg_err_connect_service);
        }
        // Only the message string is broadcast; the error id does not reach receivers.
        service.broadcastError(action, errorMessage);
    }
}
