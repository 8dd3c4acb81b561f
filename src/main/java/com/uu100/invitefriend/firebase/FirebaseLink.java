/*
 * Handles both sides of a referral flow built on Firebase Dynamic Links and an HTTP invite
 * service. firebaseInit stores the shared callback and keeps any incoming link's inviteCode in
 * mInviteCode. createInviteUrl registers the player's ids with the server, and a returned code is
 * turned by createLink into a short link kept in mInvitationUrl. A captured code is posted by
 * whichever path first has role and server ids, or by enterGameSubmitInviteCode. The field is then
 * reset to empty, and the outcome reaches the InviteCallback.
 */
package com.uu100.invitefriend.firebase;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.uu.okhttp.CommonOkHttpClient;
import com.uu.okhttp.listener.DisposeDataHandle;
import com.uu.okhttp.listener.DisposeDataListener;
import com.uu.okhttp.request.CommonRequest;
import com.uu.okhttp.request.RequestParams;
import com.uu100.invitefriend.R;
import com.uu100.invitefriend.listener.InviteCallback;
import com.uu100.invitefriend.util.DeviceInfo;
import com.uu100.invitefriend.util.Utils;

import org.json.JSONObject;

public class FirebaseLink {
    /**
     * Static, so every instance's submissions report to the callback set by the latest
     * firebaseInit.
     */
    private static InviteCallback mInviteCallback;
    /**
     * Filled asynchronously by createLink once the short link is built; null before that.
     */
    public Uri mInvitationUrl = null;
    private String mUserId = null;
    private String mRoleId = null;
    private String mServerId = null;
    /**
     * Code from an incoming dynamic link waiting to be submitted; empty or null means nothing is
     * pending.
     */
    private String mInviteCode = "";
    String TAG = "uu_invite_friend";

    public void firebaseInit(Activity activity, InviteCallback inviteCallback) {

        Log.d(TAG, "init: ");
        try {
            mInviteCallback = inviteCallback;
            FirebaseApp.initializeApp(activity.getApplicationContext());
            Log.d(TAG, "initializeApp: ");
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(activity.getIntent())
                    .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink = null;
                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();
                                Log.d(TAG, "getDynamicLinkUrl deepLink: " + deepLink.toString());
                                // getQueryParameter gives null when the link lacks inviteCode, and
                                // TextUtils.isEmpty treats null as empty, so no later check
                                // submits it.
                                mInviteCode = deepLink.getQueryParameter("inviteCode");
                                // Submits now only if createInviteUrl already stored role and
                                // server ids; otherwise the code waits in mInviteCode. mUserId is
                                // not checked.
                                if (!TextUtils.isEmpty(mRoleId) && !TextUtils.isEmpty(mServerId) && !TextUtils.isEmpty(mInviteCode)) {
                                    submitInviteCode(activity, mUserId, mServerId,
                                            mRoleId, mInviteCode);
                                    // Clearing keeps the checks in createInviteUrl and
                                    // enterGameSubmitInviteCode from posting the same code again.
                                    mInviteCode = "";
                                }
                            } else {
                                Log.d(TAG, "getDynamicLinkUrl deepLink is null");
                            }

                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(TAG, "getDynamicLink:onFailure", e);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void createInviteUrl(Context context, String userId, String serverId, String roleId) {
        Log.d(TAG, "createInviteUrl: ");
        try {
            // Stored before the request so the deep link listener can submit a pending code with
            // these ids.
            mUserId = userId;
            mServerId = serverId;
            mRoleId = roleId;
            // Base address of the invite service; the endpoint path is appended to it below.
            final String SDK_INVITE = Utils.getPropertiesParameter(context, "SDK_INVITE");
            final String gameId = Utils.getMetaParam(context, "UUGameId");
            RequestParams params = new RequestParams();
            params.put("gameId", gameId);
            final String channelId = Utils.getMetaParam(context, "UUChannelId");
            params.put("channelId", channelId);
            params.put("userId", userId);
            params.put("serverId", serverId);
            params.put("roleId", roleId);
            DeviceInfo deviceInfo = new DeviceInfo();
            params.put("deviceId", deviceInfo.getDeviceUniqueId(context));
            // Signature computed by Utils.Md5 over gameId, channelId, serverId, userId and roleId
            // concatenated in that order plus a fixed suffix; for example ids "10", "1", "s1",
            // "u7", "r3" give the text "101s1u7r3" followed by the suffix.
            params.put("key", Utils.Md5(gameId + channelId + serverId + userId + roleId + "SIGN_SALT_PLACEHOLDER"));
            CommonOkHttpClient.post(CommonRequest.createPostRequest(SDK_INVITE + "uuwidget/invite/create", params),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            Log.d(TAG, "onSuccess init: " + responseObj);
                            if (responseObj == null) {
                                return;
                            }
                            try {

                                JSONObject object = new JSONObject(responseObj.toString());
                                // Only returnCode "000" counts, and then the message field is used
                                // as the invite code; other codes are dropped.
                                if (object.optString("returnCode").equals("000")) {
                                    String inviteCode = object.optString("message");
                                    createLink(context, inviteCode);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Object responseObj) {
                            // A failed request re-runs the whole method with the same arguments
                            // after 1000 ms on the main thread, repeating while failures continue.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    createInviteUrl(context, userId, serverId, roleId);
                                }
                            }, 1000);
                        }
                    }));

            //补充调用
            if (!TextUtils.isEmpty(mRoleId) && !TextUtils.isEmpty(mServerId) && !TextUtils.isEmpty(mInviteCode)) {
                // Runs right after the request is queued, not after its reply, covering a link
                // code that arrived before the ids were known.
                submitInviteCode(context, mUserId, mServerId,
                        mRoleId, mInviteCode);
                mInviteCode = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception while building or sending the request schedules the same 1000 ms
            // re-run.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    createInviteUrl(context, userId, serverId, roleId);
                }
            }, 1000);
        }
    }


    public void createLink(Context context, String inviteCode) {
        try {
            Log.d(TAG, "createLink: ");
            // The code is appended directly to the invite_url resource, so that resource must
            // supply any separator the code needs.
            String inviteUrl = context.getString(R.string.invite_url) + inviteCode;
            String uriPrefix = context.getString(R.string.invite_uriprefix);
            String androidPackage = context.getString(R.string.invite_android_package);
            String iosPackage = context.getString(R.string.invite_ios_package);
            // Integer.valueOf throws on non-numeric text; the catch then skips link creation and
            // leaves mInvitationUrl unchanged.
            int androidVersionCode = Integer.valueOf(context.getString(R.string.invite_android_version));
            String shareMessage = context.getString(R.string.invite_share_content);
            String iosAppleId = context.getString(R.string.invite_ios_appid);
            String iosVersion = context.getString(R.string.invite_ios_version);
            String imgUrl = context.getString(R.string.image_url);
            String title = context.getString(R.string.invite_share_title);
            DynamicLink.SocialMetaTagParameters socialMetaTagParameters = new DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle(title)
                    .setDescription(shareMessage)
                    .setImageUrl(Uri.parse(imgUrl))
                    .build();
            DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance()
                    .createDynamicLink()
                    .setLink(Uri.parse(inviteUrl))
                    .setDomainUriPrefix(uriPrefix)
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(androidPackage)
                            .setMinimumVersion(androidVersionCode)
                            .build())
                    .setSocialMetaTagParameters(socialMetaTagParameters)
                    .setIosParameters(new DynamicLink.IosParameters.Builder(iosPackage)
                            .setAppStoreId(iosAppleId)
                            .setMinimumVersion(iosVersion)
                            .build());
            // 短链接
            builder.buildShortDynamicLink()
                    .addOnSuccessListener(shortDynamicLink -> {
                        // Only a successful build updates mInvitationUrl; a failed one leaves its
                        // previous value.
                        mInvitationUrl = shortDynamicLink.getShortLink();
                        if (mInvitationUrl != null) {
                            Log.d(TAG, "createLink mInvitationUrl:" + mInvitationUrl.toString());
                        } else {
                            Log.d(TAG, "createLink mInvitationUrl is null");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits a pending code with the caller's ids rather than the stored ones; does nothing when
     * no code is pending.
     */
    public void enterGameSubmitInviteCode(Context context, String userId, String serverId, String roleId) {
        if (!TextUtils.isEmpty(mInviteCode)) {
            submitInviteCode(context, userId, serverId,
                    roleId, mInviteCode);
            mInviteCode = "";
        }
    }

    /**
     * Posts the code with device details and the same signature as createInviteUrl, reporting
     * through the static callback; unlike createInviteUrl it does not retry.
     */
    private void submitInviteCode(Context context, String userId, String serverId, String roleId, String inviteCode) {
        Log.d(TAG, "submitInviteCode: ");
        try {
            String SDK_INVITE = Utils.getPropertiesParameter(context, "SDK_INVITE");
            String gameId = Utils.getMetaParam(context, "UUGameId");
            RequestParams params = new RequestParams();
            params.put("gameId", gameId);
            String channelId = Utils.getMetaParam(context, "UUChannelId");
            params.put("channelId", channelId);
            params.put("userId", userId);
            params.put("serverId", serverId);
            params.put("roleId", roleId);

            DeviceInfo deviceInfo = new DeviceInfo();
            String deviceId = deviceInfo.getDeviceUniqueId(context);
            Log.d(TAG, "submitInviteCode deviceId: " + deviceId);
            params.put("deviceId", deviceId);
            params.put("inviteCode", inviteCode);
            params.put("phoneModel", Build.MODEL);
            params.put("osType", "android");
            params.put("osVersion", Build.VERSION.SDK_INT);
            params.put("key", Utils.Md5(gameId + channelId + serverId + userId + roleId + "SIGN_SALT_PLACEHOLDER"));
            Log.d(TAG, "submitInviteCode requestParams:" + params);
            CommonOkHttpClient.post(CommonRequest.createPostRequest(SDK_INVITE + "uuwidget/invite/input", params),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(final Object responseObj) {
                            Log.d(TAG, "submitInviteCode:" + responseObj);

                            // A null reply counts as failure with an empty message; any other
                            // reply goes to onSuccess as text, with no return code check.
                            if (responseObj == null) {

                                if (mInviteCallback != null) {
                                    mInviteCallback.onFail("");
                                }
                                return;
                            }

                            if (mInviteCallback != null) {
                                mInviteCallback.onSuccess(responseObj.toString());
                            }
                        }

                        @Override
                        public void onFailure(Object responseObj) {
                            if (mInviteCallback != null) {
                                // Passes the response text to onFail, or an empty string when
                                // there is none.
                                mInviteCallback.onFail(responseObj == null ? "" : responseObj.toString());
                            }
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions while building the request are reported as failure with an empty message.
            if (mInviteCallback != null) {
                mInviteCallback.onFail("");
            }
        }
    }
}
