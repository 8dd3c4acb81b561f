/*
 * Posts invite data to the invite server through the project's OkHttp wrapper. Both requests read
 * the game and channel ids from manifest meta-data and add the caller's server, user and role ids,
 * the invite code and a per-install device id. They sign these with an MD5 key built over the ids.
 * recordInviteCode sends to the record path and only logs the outcome, scheduling itself again on
 * failure. inputInviteCode adds OS fields, sends to the facebook path and forwards the result to
 * an InviteCallback. Each target URL is the configured invite server joined with the path of one
 * of the constant URLs.
 */
package com.uu100.invitefriend.request;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.uu.okhttp.CommonOkHttpClient;
import com.uu.okhttp.listener.DisposeDataHandle;
import com.uu.okhttp.listener.DisposeDataListener;
import com.uu.okhttp.request.CommonRequest;
import com.uu.okhttp.request.RequestParams;
import com.uu100.invitefriend.listener.InviteCallback;
import com.uu100.invitefriend.util.Utils;

public class RequestUtils {

    private static final String TAG = "uu_invite_friend";
    /**
     * Only the path part of these URLs is used, because atInviteServer replaces the scheme and
     * host with the configured invite server.
     */
    private static final String inputUrl = "https://invite.example/uuwidget/invite/facebook";
    private static final String recordUrl = "https://invite.example/uuwidget/invite/record";

    /**
     * Called once a Facebook game request returns a request id, which is sent here as inviteCode.
     * Nothing is reported back to the caller, and success or failure is only logged.
     */
    public static void recordInviteCode(Context context,String serverId,String userId,String roleId,String inviteCode){
        RequestParams params = new RequestParams();
        // Missing meta-data gives empty strings, and these still go into the params and into the
        // key.
        String gameId = getMetaParam(context,"UUGameId");
        String channelId = getMetaParam(context,"UUChannelId");
        params.put("gameId",gameId);
        params.put("channelId",channelId);
        params.put("serverId",serverId);
        params.put("userId",userId);
        params.put("roleId",roleId);
        params.put("inviteCode",inviteCode);
        params.put("deviceId",Utils.getDeviceID(context));
        // The key is the lowercase hex MD5 of gameId, channelId, serverId, userId and roleId
        // concatenated, followed by two commas and a fixed suffix. inviteCode and deviceId are not
        // part of it. For example, ids "1", "2", "3", "4" and "5" hash the text "12345,," plus the
        // suffix.
        params.put("key",Utils.Md5(gameId + channelId + serverId + userId + roleId + ",," + "KEY_SALT_PLACEHOLDER"));
        CommonOkHttpClient.post(CommonRequest.createPostRequest(atInviteServer(context, recordUrl), params),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        Log.d(TAG,"recordInviteCode onSuccess");
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        Log.d(TAG,"recordInviteCode onFailure");
                        // retry after two seconds until the record succeeds
                        new Handler(Looper.getMainLooper()).postDelayed(() -> recordInviteCode(context,serverId,userId,roleId,inviteCode), 2000);

                    }
                }));
    }

    /**
     * Sends an invite code, which InviteUtils takes from a Facebook launch link, and reports the
     * outcome. listener may be null, in which case results are only logged.
     */
    public static void inputInviteCode(Context context,String serverId,String userId,String roleId,String inviteCode,InviteCallback listener){
        RequestParams params = new RequestParams();
        String gameId = getMetaParam(context,"UUGameId");
        String channelId = getMetaParam(context,"UUChannelId");
        params.put("gameId", gameId);
        params.put("channelId", channelId);
        params.put("serverId", serverId);
        params.put("userId", userId);
        params.put("roleId", roleId);
        params.put("inviteCode", inviteCode);
        params.put("deviceId", Utils.getDeviceID(context));
        // Unlike the record request, this one also sends the OS type and release version, and
        // neither is covered by the key.
        params.put("osType","android");
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("key",Utils.Md5(gameId + channelId + serverId + userId + roleId + ",," + "KEY_SALT_PLACEHOLDER"));
        CommonOkHttpClient.post(CommonRequest.createPostRequest(atInviteServer(context, inputUrl), params),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        Log.d(TAG,"inputInviteCode onSuccess");
                        // A null response counts as a failure and is reported with an empty
                        // message.
                        if(responseObj == null){
                            if(listener != null){
                                listener.onFail("");
                            }
                            return;
                        }
                        if(listener != null){
                            listener.onSuccess(responseObj.toString());
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        Log.d(TAG,"inputInviteCode onFailure");
                        // The text form of the failure object is passed on as the reason.
                        if(listener != null){
                            listener.onFail(reasonObj.toString());
                        }
                    }
                }));
    }

    /**
     * The invite server that the SDK_INVITE setting names, as FirebaseLink uses it, at url's path.
     */
    private static String atInviteServer(Context context, String url) {
        // For example, recordUrl has the path "/uuwidget/invite/record", which becomes
        // "uuwidget/invite/record" after the leading slash is dropped. It is then appended
        // directly to the setting, with no separator added.
        return Utils.getPropertiesParameter(context, "SDK_INVITE") + Uri.parse(url).getPath().substring(1);
    }

    /**
     * Reads a manifest meta-data value as text. It returns an empty string when the entry or the
     * whole meta-data block is absent, or when the lookup throws.
     */
    private static String getMetaParam(Context context,String key){
        String data = "";
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != appInfo.metaData) {
                Object obj = appInfo.metaData.get(key);
                if(obj != null){
                    data = obj.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
