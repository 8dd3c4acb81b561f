/*
 * Reports Facebook share, like, invite, reward-claim and activity-init actions to the backend, and
 * relays each reply as a broadcast from the owning QuickGameSdkService. Every public method
 * captures its string arguments in a Runnable, hands that Runnable to service.execute, and returns
 * nothing, so callers learn the outcome only from the broadcast whose action matches the method.
 * Inside each Runnable, the current user's uid is read from SdkHolder and put into a parameter map
 * with the arguments. RequestBuilder then turns the map into a request using the service, and the
 * matching HttpApi call posts it. A "result" of true broadcasts the reply's "data" array, false
 * broadcasts its "error" object, and any exception broadcasts a failure with id 0 and an empty
 * message.
 */
package com.zalvitec.android.sdk.service.binder;

import android.os.Binder;

import com.zalvitec.android.sdk.net.HttpApi;
import com.zalvitec.android.sdk.net.RequestBuilder;
import com.zalvitec.android.sdk.service.QuickGameSdkService;
import com.zalvitec.android.sdk.service.SdkHolder;
import com.zalvitec.android.sdk.utils.log.QGLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * All five methods share one shape and differ only in the HttpApi call, the parameter keys and the
 * broadcast action, so a change to the reply handling has to be repeated in each of them.
 */
public class FacebookBinder extends Binder {
    /**
     * Supplies the request context for RequestBuilder, runs the tasks through execute and sends
     * every broadcast. It is set in the constructor but stays public and can be reassigned.
     */
    public QuickGameSdkService service;

    public FacebookBinder(QuickGameSdkService service) {
        this.service = service;
    }

    /**
     * All four strings are put into the map unchanged, null included; nothing here checks them, so
     * what is actually sent depends on RequestBuilder.
     */
    public void fbShareEvent(final String serverInfo,
                             final String roleInfo,
                             final String fburl,
                             final String shareStatus) {

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The map is built inside run rather than up front, so the uid is whatever the
                    // user manager holds when the task runs, not when fbShareEvent was called. If
                    // the user manager or its user data is null at that point, the resulting
                    // NullPointerException lands in the catch below and the caller gets the
                    // generic failure broadcast.
                    Map<String, Object> params = new HashMap<>();
                    params.put("uid", SdkHolder.getInstance().getUserManager().getUserData().getUid());
                    params.put("serverInfo", serverInfo);
                    params.put("roleInfo", roleInfo);
                    params.put("fburl", fburl);
                    params.put("shareStatus", shareStatus);

                    // An exception thrown by this call, or a null reply that fails on the next
                    // line, ends in the catch block.
                    JSONObject jsonObject = HttpApi.fbShareEvent(RequestBuilder.build(service, params));

                    // getBoolean throws when "result" is missing or not a boolean value, which
                    // routes to the generic failure broadcast rather than to the false branch.
                    boolean isSuccess = jsonObject.getBoolean("result");
                    QGLog.d("qg.facebookshare.binder", "QGHttpHelper.fbShareEvent isSuccess = " + isSuccess);
                    if (isSuccess) {
                        // On success the payload must be a JSON array. For example, a reply of
                        // {"result":true,"data":{}} makes getJSONArray throw, so the caller
                        // receives the failure broadcast even though the server reported success.
                        service.broadcastResult("com.quickgame.android.sdk.FB_SHARE_EVENT", true, jsonObject.getJSONArray("data").toString());
                    } else {
                        // A false result without an "error" object throws here as well and ends in
                        // the same generic failure broadcast.
                        service.broadcastResult("com.quickgame.android.sdk.FB_SHARE_EVENT", false, jsonObject.getJSONObject("error").toString());
                    }
                } catch (Exception e) {
                    // The fallback uses the same id and message keys that PaymentBinder reads from
                    // server error objects, so a receiver can parse both kinds of failure the same
                    // way.
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("id", 0);
                        jsonObject.put("message", "");

                        service.broadcastResult("com.quickgame.android.sdk.FB_SHARE_EVENT", false, jsonObject.toString());
                    } catch (Exception ee) {
                        // If building or sending the fallback fails, only a stack trace is printed
                        // and no broadcast reaches the caller.
                        ee.printStackTrace();
                    }
                }
            }
        };
        // Nothing above runs until service.execute runs the task, so the order in which replies
        // from several calls arrive depends on how execute schedules them.
        service.execute(myRunnable);
    }

    /**
     * Sends only server and role info plus the uid. The reply is handled exactly as in the share
     * flow, including the requirement that "data" be an array.
     */
    public void fbActInit(final String serverInfo,
                          final String roleInfo) {
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("serverInfo", serverInfo);
                    params.put("roleInfo", roleInfo);
                    params.put("uid", SdkHolder.getInstance().getUserManager().getUserData().getUid());

                    JSONObject jsonObject = HttpApi.fbActInit(RequestBuilder.build(service, params));

                    boolean isSuccess = jsonObject.getBoolean("result");
                    QGLog.d("qg.facebookshare.binder", "QGHttpHelper.fbActInit isSuccess = " + isSuccess);
                    if (isSuccess) {
                        service.broadcastResult("com.quickgame.android.sdk.FB_ACT_INIT", true, jsonObject.getJSONArray("data").toString());
                    } else {
                        service.broadcastResult("com.quickgame.android.sdk.FB_ACT_INIT", false, jsonObject.getJSONObject("error").toString());
                    }
                } catch (Exception e) {
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("id", 0);
                        jsonObject.put("message", "");

                        service.broadcastResult("com.quickgame.android.sdk.FB_ACT_INIT", false, jsonObject.toString());
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        };
        service.execute(myRunnable);
    }

    /**
     * edgeType and fburl are forwarded as given, with no checks in this method.
     */
    public void fbLikeEvent(final String serverInfo,
                            final String roleInfo,
                            final String edgeType,
                            final String fburl) {
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("uid", SdkHolder.getInstance().getUserManager().getUserData().getUid());
                    params.put("serverInfo", serverInfo);
                    params.put("roleInfo", roleInfo);
                    params.put("edgeType", edgeType);
                    params.put("fburl", fburl);

                    JSONObject jsonObject = HttpApi.fbLikeEvent(RequestBuilder.build(service, params));

                    boolean isSuccess = jsonObject.getBoolean("result");
                    QGLog.d("qg.facebookshare.binder", "QGHttpHelper.fbLikeEvent isSuccess = " + isSuccess);
                    if (isSuccess) {
                        service.broadcastResult("com.quickgame.android.sdk.FB_LIKE_EVENT", true, jsonObject.getJSONArray("data").toString());
                    } else {
                        service.broadcastResult("com.quickgame.android.sdk.FB_LIKE_EVENT", false, jsonObject.getJSONObject("error").toString());
                    }
                } catch (Exception e) {
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("id", 0);
                        jsonObject.put("message", "");

                        service.broadcastResult("com.quickgame.android.sdk.FB_LIKE_EVENT", false, jsonObject.toString());
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        };
        service.execute(myRunnable);
    }

    /**
     * The count arrives as a String and is sent under the key "totalUser", not under the
     * parameter's own name.
     */
    public void fbInviteEvent(final String serverInfo,
                              final String roleInfo,
                              final String totalInviteUser) {
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("uid", SdkHolder.getInstance().getUserManager().getUserData().getUid());
                    params.put("serverInfo", serverInfo);
                    params.put("roleInfo", roleInfo);
                    params.put("totalUser", totalInviteUser);

                    JSONObject jsonObject = HttpApi.fbInviteEvent(RequestBuilder.build(service, params));

                    boolean isSuccess = jsonObject.getBoolean("result");
                    QGLog.d("qg.facebookshare.binder", "QGHttpHelper.fbInviteEvent isSuccess = " + isSuccess);
                    if (isSuccess) {
                        service.broadcastResult("com.quickgame.android.sdk.FB_INVITE_EVENT", true, jsonObject.getJSONArray("data").toString());
                    } else {
                        service.broadcastResult("com.quickgame.android.sdk.FB_INVITE_EVENT", false, jsonObject.getJSONObject("error").toString());
                    }
                } catch (Exception e) {
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("id", 0);
                        jsonObject.put("message", "");

                        service.broadcastResult("com.quickgame.android.sdk.FB_INVITE_EVENT", false, jsonObject.toString());
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        };
        service.execute(myRunnable);
    }

    /**
     * actId and claimStatus are forwarded under their own names, and both success and failure are
     * reported on FB_USER_CLAIM_EVENT.
     */
    public void fbUserClaimEvent(final String serverInfo,
                                 final String roleInfo,
                                 final String actId,
                                 final String claimStatus) {
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("uid", SdkHolder.getInstance().getUserManager().getUserData().getUid());
                    params.put("serverInfo", serverInfo);
                    params.put("roleInfo", roleInfo);
                    params.put("actId", actId);
                    params.put("claimStatus", claimStatus);

                    JSONObject jsonObject = HttpApi.fbUserClaimEvent(RequestBuilder.build(service, params));

                    boolean isSuccess = jsonObject.getBoolean("result");
                    QGLog.d("qg.facebookshare.binder", "QGHttpHelper.fbUserClaimEvent isSuccess = " + isSuccess);
                    if (isSuccess) {
                        service.broadcastResult("com.quickgame.android.sdk.FB_USER_CLAIM_EVENT", true, jsonObject.getJSONArray("data").toString());
                    } else {
                        service.broadcastResult("com.quickgame.android.sdk.FB_USER_CLAIM_EVENT", false, jsonObject.getJSONObject("error").toString());
                    }
                } catch (Exception e) {
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("id", 0);
                        jsonObject.put("message", "");

                        service.broadcastResult("com.quickgame.android.sdk.FB_USER_CLAIM_EVENT", false, jsonObject.toString());
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        };
        service.execute(myRunnable);
    }
}
