/*
 * SDKInit must come first: it registers payReceiver and binds the service. Until
 * onServiceConnected stores paymentBinder, login and pay fail at once. A pay crosses several
 * callbacks: SDKPay stores the listener and order in fields, and payReceiver reads them when a
 * PAY_ORDER broadcast arrives, then starts the Google Play purchase. A later broadcast ends the
 * pay. Role data from the role calls accumulates in one QGRoleInfo that every payOrder carries.
 * onDestroy undoes what SDKInit set up.
 */
package com.ft.android.sdk.implement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ft.android.sdk.Listener.SDKExitListener;
import com.ft.android.sdk.Listener.SDKInitListener;
import com.ft.android.sdk.Listener.SDKLoginListener;
import com.ft.android.sdk.Listener.SDKLogoutListener;
import com.ft.android.sdk.Listener.SDKPayListener;
import com.ft.android.sdk.billing.GooglePlayBilling;
import com.ft.android.sdk.utils.FTSDKUtils;
import com.uu.gamestatics.AppsflyerCollect;
import com.uu.gamestatics.FacebookCollect;
import com.uu.gamestatics.FirebaseCollect;
import com.zalvitec.android.sdk.R;
import com.zalvitec.android.sdk.bean.QGOrderInfo;
import com.zalvitec.android.sdk.bean.QGRoleInfo;
import com.zalvitec.android.sdk.bean.QGUserData;
import com.zalvitec.android.sdk.net.HttpApi;
import com.zalvitec.android.sdk.net.RequestBuilder;
import com.zalvitec.android.sdk.service.QuickGameSdkService;
import com.zalvitec.android.sdk.service.SdkHolder;
import com.zalvitec.android.sdk.service.binder.PaymentBinder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The ft SDK's facade for the game: init binds the QuickGame service, login is a guest login at
 * the QuickGame server, pay runs order, Google Play billing and verification through the service's
 * PaymentBinder, and events go to the analytics collectors.
 */
public class SDKExternalInterface {
    private static final String TAG = "ft_platform";
    /**
     * The two broadcast actions payReceiver listens for. The receiver tells an order result from a
     * verification result by comparing the action.
     */
    private static final String PAY_ORDER = "com.quickgame.android.sdk.PAY_ORDER";
    private static final String VERIFY_GOOGLE_PLAY = "com.quickgame.android.sdk.VERIFY_GOOGLE_PLAY";
    /**
     * Status codes written into the JSON strings handed to listeners.
     */
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAIL = 0;
    /**
     * Created lazily by getInstance; all the state below lives on this one object.
     */
    private static SDKExternalInterface instance;

    /**
     * Updated in place by updateRole and passed to every payOrder, so a pay sends the latest known
     * role.
     */
    private final QGRoleInfo role = new QGRoleInfo();
    /**
     * Carries login results from the service's executor back to the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The application context, so that registration and binding do not depend on the activity
     * passed to SDKInit.
     */
    private Context appContext;
    /**
     * Null until the service connects, and null again after a disconnect or onDestroy. Login and
     * pay check it first.
     */
    private PaymentBinder paymentBinder;
    private ServiceConnection connection;
    private SDKLogoutListener logoutListener;
    /**
     * The pending pay's listener and order. payReceiver clears payListener when a pay ends, so
     * later broadcasts are ignored.
     */
    private SDKPayListener payListener;
    private QGOrderInfo order;

    private final BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Takes copies of the fields, so the purchase callbacks below keep this pay's listener
            // and order even if SDKPay runs again meanwhile.
            final SDKPayListener listener = payListener;
            final QGOrderInfo current = order;
            // No pay pending: a broadcast that arrives after a pay ended, or before any pay, is
            // dropped.
            if (listener == null) {
                return;
            }
            String data = intent.getStringExtra(QuickGameSdkService.EXTRA_DATA);
            // A missing success extra counts as failure. A failure at either step ends the pay,
            // with the broadcast's data as the message.
            if (!intent.getBooleanExtra(QuickGameSdkService.EXTRA_SUCCESS, false)) {
                payListener = null;
                listener.payFail(data);
            } else if (PAY_ORDER.equals(intent.getAction())) {
                // Order placed: starts the Google Play purchase for the goods id, tagged with the
                // order number read from this order.
                GooglePlayBilling.purchase(current.getGoodsId(), current.getQkOrderNo(), new GooglePlayBilling.PurchaseListener() {
                    @Override
                    public void onPurchased(String purchaseData, String signature) {
                        // payListener stays set here, so the pay ends on a later broadcast: a
                        // success of the other action, or any failure.
                        paymentBinder.verifyGooglePlay(purchaseData, signature, current.getQkOrderNo());
                    }

                    @Override
                    public void onUnpaid() {
                        // Clears the pending pay before reporting cancel, as the other end states
                        // do.
                        payListener = null;
                        listener.payCancel();
                    }
                });
            } else {
                payListener = null;
                try {
                    // Analytics errors are logged and swallowed so that paySuccess is still
                    // delivered.
                    FTSDKUtils.collectPayCount(context, new JSONObject().put("productId", current.getGoodsId())
                            .put("orderNo", current.getQkOrderNo()).put("amount", current.getAmount()).toString());
                } catch (Exception e) {
                    Log.d(TAG, "collectPayCount: " + e);
                }
                listener.paySuccess(FTSDKUtils.payInfoToJson(RESULT_SUCCESS, "pay success", current.getGoodsId()));
            }
        }
    };

    /**
     * Synchronized so that two first calls on different threads cannot create two instances, each
     * with its own receiver and binding.
     */
    public static synchronized SDKExternalInterface getInstance() {
        if (instance == null) {
            instance = new SDKExternalInterface();
        }
        return instance;
    }

    public void SDKApplicationInit(Application application) {
        FTSDKUtils.getAdvertisingId(application);
    }

    /**
     * Sends one event to all three collectors. A null or empty value sends the event with empty
     * parameters instead of a blank value entry.
     */
    public void SDKCustomEvent(Context context, String name, String value) {
        Map<String, Object> values = new HashMap<>();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(value)) {
            values.put("value", value);
            bundle.putString("value", value);
        }
        AppsflyerCollect.INSTANCE.CollectCustomEvent(context, name, values);
        FirebaseCollect.INSTANCE.CollectCustomEvent(context, name, bundle);
        FacebookCollect.INSTANCE.collectCustomEvent(context, name, bundle);
    }

    /**
     * Binds the QuickGame service; init succeeds once its PaymentBinder is connected.
     */
    public void SDKInit(final SDKInitListener listener, Activity activity, String ext) {
        // Kept for onDestroy, which unbinds and unregisters through this same context.
        appContext = activity.getApplicationContext();
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Init succeeds only when the binder is a PaymentBinder. Any other binder fails
                // init and leaves paymentBinder null.
                if (service instanceof PaymentBinder) {
                    paymentBinder = (PaymentBinder) service;
                    listener.initSuccess(FTSDKUtils.initInfoToJson(RESULT_SUCCESS, "init success"));
                } else {
                    listener.initFail(FTSDKUtils.initInfoToJson(RESULT_FAIL, "the QuickGame service gave no payment binder"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Login and pay fail fast until a new connection sets it again.
                paymentBinder = null;
            }
        };
        IntentFilter filter = new IntentFilter(PAY_ORDER);
        filter.addAction(VERIFY_GOOGLE_PLAY);
        // Registered whether or not binding succeeds. connection is already set above, so
        // onDestroy will unregister it.
        appContext.registerReceiver(payReceiver, filter);
        // A false return is the only failure reported synchronously; otherwise the outcome arrives
        // in onServiceConnected.
        if (!appContext.bindService(new Intent(appContext, QuickGameSdkService.class), connection, Context.BIND_AUTO_CREATE)) {
            listener.initFail(FTSDKUtils.initInfoToJson(RESULT_FAIL, "the QuickGame service cannot be bound"));
        }
    }

    /**
     * Keeps the listener for logouts that the SDK raises itself.
     */
    public void SetSDKLogoutListener(SDKLogoutListener listener) {
        logoutListener = listener;
    }

    /**
     * Guest login for this device at the QuickGame server; the signed-in user is kept in SdkHolder.
     */
    public void SDKLogin(final SDKLoginListener listener, final Activity activity, final String ext) {
        // Fails at once on the caller's thread if init has not connected yet.
        if (paymentBinder == null) {
            listener.loginFail(activity.getString(R.string.qg_err_connect_service));
            return;
        }
        // The network call runs on the service's executor, and every listener call is posted back
        // to the main thread.
        PaymentBinder.getService(paymentBinder).execute(() -> {
            // The default message, kept when the reply cannot be read or carries no error message.
            String failure = activity.getString(R.string.qg_err_connect_service);
            try {
                // Empty params: the request holds only the common fields that RequestBuilder adds.
                JSONObject reply = HttpApi.guestLogin(RequestBuilder.build(activity, new HashMap<>()));
                // optBoolean gives false for a missing result, so such a reply is treated as a
                // failure.
                if (reply.optBoolean("result")) {
                    JSONObject data = reply.getJSONObject("data");
                    final QGUserData user = new QGUserData(data.getString("uid"), data.getString("token"));
                    SdkHolder.getInstance().getUserManager().setUserData(user);
                    // Integer.parseInt throws on a non-numeric UUChannelId, and the catch then
                    // reports the default failure. By that point setUserData has already stored
                    // the user.
                    final String info = FTSDKUtils.loginInfoToJson(activity, RESULT_SUCCESS, user.getUid(), user.getToken(),
                            Integer.parseInt(FTSDKUtils.getMetaParam(activity, "UUChannelId")),
                            FTSDKUtils.getMetaParam(activity, "UUGameId"), "guest", false, ext);
                    // stayCollect runs on the main thread just before loginSuccess.
                    main.post(() -> {
                        FTSDKUtils.stayCollect(activity);
                        listener.loginSuccess(info);
                    });
                    // Returns early so that the failure post below is skipped.
                    return;
                }
                // A failed reply's error.message replaces the default. A missing error object
                // throws into the catch, which keeps the default.
                failure = reply.getJSONObject("error").optString("message", failure);
            } catch (Exception e) {
                Log.d(TAG, "SDKLogin: " + e);
            }
            final String message = failure;
            main.post(() -> listener.loginFail(message));
        });
    }

    public void SDKLogout(SDKLogoutListener listener, Activity activity, String ext) {
        // Clears the stored user and reports success at once to the listener passed here, not to
        // logoutListener.
        SdkHolder.getInstance().getUserManager().setUserData(null);
        listener.logoutSuccess(FTSDKUtils.logoutInfoToJson(RESULT_SUCCESS, "logout success"));
    }

    /**
     * Asks the player to confirm: confirm is exitSuccess, cancel is exitFail.
     */
    public void SDKExit(final SDKExitListener listener, Activity activity, String ext) {
        new AlertDialog.Builder(activity)
                .setTitle("確定要退出遊戲嗎？")
                .setPositiveButton("退出", (dialog, which) -> listener.exitSuccess(""))
                .setNegativeButton("取消", (dialog, which) -> listener.exitFail(""))
                .setCancelable(false).show();
    }

    /**
     * The create-role, enter-game and update calls all feed the same updateRole.
     */
    public void SDKCreateRole(Activity activity, String json) {
        updateRole(json);
    }

    public void SDKEnterGame(Activity activity, String json) {
        updateRole(json);
    }

    public void SDKRoleInfoUpdate(Activity activity, String json) {
        updateRole(json);
    }

    /**
     * Keeps the current role that pay orders carry; keys absent from json leave their value.
     */
    private void updateRole(String json) {
        try {
            JSONObject info = new JSONObject(json);
            // serverName takes priority over serverId. With only {"serverId":"s1"}, the server
            // name becomes s1.
            role.setServerName(info.optString("serverName", info.optString("serverId", role.getServerName())));
            role.setRoleName(info.optString("roleName", role.getRoleName()));
            role.setRoleLevel(info.optString("roleLevel", role.getRoleLevel()));
        } catch (Exception e) {
            // Invalid json leaves the whole role unchanged.
            Log.d(TAG, "role info: " + e);
        }
    }

    /**
     * Orders at the QuickGame server, buys through Google Play billing, then has the purchase
     * verified; the listener hears paySuccess, payCancel (not paid) or payFail.
     */
    public void SDKPay(SDKPayListener listener, Activity activity, String serverId, String gameId, String userId,
                       String productId, String gameCustomInfo, String amount, String diamondAmount,
                       String sdkProductDes, String sdkProductName, String ext) {
        // Fails at once if init has not connected yet.
        if (paymentBinder == null) {
            listener.payFail(activity.getString(R.string.qg_err_connect_service));
            return;
        }
        // Overwrites any pay still pending, so only the latest pay's listener hears a result.
        payListener = listener;
        // gameCustomInfo becomes productOrderId and sdkProductName becomes the order subject.
        // serverId, gameId, userId, diamondAmount and sdkProductDes are not put into the order.
        order = new QGOrderInfo(productId, sdkProductName, gameCustomInfo, ext, amount);
        // The outcome arrives later through payReceiver, not as a return value.
        paymentBinder.payOrder(order, role);
    }

    /**
     * Opens this app's store page.
     */
    public void SDKAppUpdate(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }

    /**
     * Opens the fan page named by the "FB_FANPAGE" setting, in the Facebook app when it is installed.
     */
    public void FacebookFanPage(Activity activity) {
        String page = FTSDKUtils.getPropertiesParameter(activity, "FB_FANPAGE");
        Uri uri = FTSDKUtils.checkApkExist(activity, "com.facebook.katana")
                ? Uri.parse("fb://facewebmodal/f?href=" + page) : Uri.parse(page);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Lets go of the service and the pay receiver.
     */
    public void onDestroy(Activity activity) {
        // connection is non-null only between SDKInit and the first onDestroy, so a second
        // onDestroy does nothing.
        if (connection != null) {
            appContext.unbindService(connection);
            appContext.unregisterReceiver(payReceiver);
            connection = null;
            paymentBinder = null;
        }
    }

    // The other lifecycle calls need nothing of this SDK.
    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
