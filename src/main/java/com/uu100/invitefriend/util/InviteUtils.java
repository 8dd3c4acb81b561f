/*
 * Drives friend invites from a lazily created singleton. It holds a FirebaseLink helper, the
 * pending Facebook request id, the Facebook CallbackManager and the current share listener. init
 * hands the activity and callback to FirebaseLink, and createInviteUrl has it build the link that
 * the share methods read from mInvitationUrl. Until that link is set, those methods only log and
 * return. The host activity must forward onActivityResult so that dialog callbacks and share
 * listeners fire. On launch, queryRequestId pulls a request id from Facebook app-link extras, and
 * submitInviteCode later sends it, or defers to FirebaseLink when there is none.
 */
package com.uu100.invitefriend.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.share.model.GameRequestContent;
import com.uu100.invitefriend.R;
import com.uu100.invitefriend.firebase.FirebaseLink;
import com.uu100.invitefriend.listener.InviteCallback;
import com.uu100.invitefriend.listener.UUFbInviteListener;
import com.uu100.invitefriend.listener.UUShareListener;
import com.uu100.invitefriend.request.RequestUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class InviteUtils {

    /**
     * onActivityResult routes results by these request codes: this one for share choosers, the
     * next one for the game request dialog.
     */
    public static final int SHARE_REQUEST_CODE = 11002;
    public static final int FB_SHARE_REQUEST_CODE = 11003;

    private final String TAG = "uu_invite_friend";

    /**
     * Created lazily by getInstance with no locking.
     */
    private static InviteUtils mInviteUtils;
    private CallbackManager callbackManager;
    /**
     * Facebook request id captured from a launch intent, which submitInviteCode consumes and
     * clears.
     */
    private String mCurrentRequestId;
    private FirebaseLink firebaseLink = null;
    /**
     * Listener for the latest share, replaced by each share call and notified by the game request
     * callbacks and by onActivityResult.
     */
    private UUShareListener mShareListener;
    /**
     * Static, set by init, and passed to the server submission in submitInviteCode.
     */
    private static InviteCallback mInviteCallback;

    private InviteUtils(){
        if(firebaseLink == null){
            firebaseLink = new FirebaseLink();
        }
    }

    public static InviteUtils getInstance(){
        if(mInviteUtils == null){
            mInviteUtils = new InviteUtils();
        }
        return mInviteUtils;
    }

    /**
     * Stores the callback for later code submissions and initializes FirebaseLink with the same
     * activity and callback.
     */
    public void init(Activity activity,InviteCallback listener){
        mInviteCallback = listener;
        if(firebaseLink != null){
            firebaseLink.firebaseInit(activity,listener);
        }
    }

    /**
     * An empty userId stops here with only a log. If the messaging app's package is installed, the
     * link goes through shareViaApp type 3 instead of the game request dialog.
     */
    public void facebookInvite(Activity activity,String serverId,String userId,String roleId,UUShareListener inviteListener){
        if(TextUtils.isEmpty(userId)){
            Log.d(TAG,"UUInviteFriend 先执行创建链接方法");
            return;
        }
        if(isAppInstalled(activity,"com.facebook.orca")){
            shareViaApp(activity,3,inviteListener);
            return;
        }
        // Stored so that the game request callbacks report to this listener.
        mShareListener = inviteListener;
        facebookGameRequest(activity,serverId,userId,roleId);
    }

    /**
     * Expects an extra_launch_uri extra whose al_applink_data query parameter holds JSON with a
     * target_url. That URL's request_ids parameter gives the id, and for request_ids=111,222 only
     * 111 is kept. Any parse failure, such as a missing JSON key, is caught and leaves
     * mCurrentRequestId unchanged.
     */
    public void queryRequestId(Intent intent) {
        if(intent == null){
            return;
        }
        try {
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                String extraLaunchUri = bundle.getString("extra_launch_uri");
                if(!TextUtils.isEmpty(extraLaunchUri)){
                    String alApp = Uri.parse(extraLaunchUri).getQueryParameter("al_applink_data");
                    JSONObject jsonObject = new JSONObject(alApp);
                    String target_url = jsonObject.getString("target_url");
                    if(!TextUtils.isEmpty(target_url)){
                        String requestId = Uri.parse(target_url).getQueryParameter("request_ids");
                        if(TextUtils.isEmpty(requestId)){
                            return;
                        }
                        if(requestId.contains(",")){
                            requestId = requestId.split(",")[0];
                        }
                        mCurrentRequestId = requestId;
                        Log.d(TAG,"fb_request_id="+requestId);
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A captured Facebook request id takes priority and goes to RequestUtils.inputInviteCode with
     * the stored callback. Without one, the call falls through to FirebaseLink, which takes userId
     * before serverId.
     */
    public void submitInviteCode(Context context,String serverId,String userId,String roleId) {
        if(!TextUtils.isEmpty(mCurrentRequestId)){
            Log.d(TAG, "loginAfterSync="+mCurrentRequestId);
            RequestUtils.inputInviteCode(context, serverId, userId, roleId, mCurrentRequestId,mInviteCallback);
            // Cleared as soon as the request is sent, so a second call goes to FirebaseLink even
            // if this submission fails.
            mCurrentRequestId = "";
            return;
        }
        if(firebaseLink != null){
            firebaseLink.enterGameSubmitInviteCode(context, userId, serverId, roleId);
        }
    }

    private void facebookGameRequest(Activity activity,String serverId,String userId,String roleId,UUFbInviteListener inviteListener){
        if(callbackManager == null){
            callbackManager = CallbackManager.Factory.create();
        }
        GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                String requestId = result.getRequestId();
                if(!TextUtils.isEmpty(requestId)){
                    Log.d(TAG,"fb_request_id="+requestId);
                    RequestUtils.recordInviteCode(activity,serverId,userId,roleId,requestId);
                }
                if(inviteListener != null){
                    inviteListener.success();
                }
            }

            @Override
            public void onCancel() {
                if(inviteListener != null){
                    inviteListener.cancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if(inviteListener != null){
                    inviteListener.error(error.getMessage());
                }
            }
        }, FB_SHARE_REQUEST_CODE);
        GameRequestContent content = new GameRequestContent.Builder().setMessage("和我一起玩").build();
        gameRequestDialog.show(content);
    }

    /**
     * Shows a Facebook game request dialog with a fixed message. Its callbacks run only after
     * onActivityResult passes FB_SHARE_REQUEST_CODE to callbackManager. A non-empty request id is
     * recorded with the server before the listener's success is called.
     */
    private void facebookGameRequest(Activity activity, String serverId, String userId, String roleId){
        // One CallbackManager is created lazily and shared by every dialog this instance shows.
        if(callbackManager == null){
            callbackManager = CallbackManager.Factory.create();
        }
        GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                String requestId = result.getRequestId();
                if(!TextUtils.isEmpty(requestId)){
                    Log.d(TAG,"fb_request_id="+requestId);
                    RequestUtils.recordInviteCode(activity,serverId,userId,roleId,requestId);
                }
                if(mShareListener != null){
                    mShareListener.success();
                }
            }

            @Override
            public void onCancel() {
                if(mShareListener != null){
                    mShareListener.cancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if(mShareListener != null){
                    mShareListener.fail();
                }
            }
        }, FB_SHARE_REQUEST_CODE);
        GameRequestContent content = new GameRequestContent.Builder().setMessage("和我一起玩").build();
        gameRequestDialog.show(content);
    }

    /**
     * Types 1, 2 and 3 each select one target package. Any other type selects none, so nothing is
     * sent, although the listener has already been replaced. The message is the invite_pre_content
     * string, a newline, then the invitation URL.
     */
    public void shareViaApp(Activity activity,int type,UUShareListener shareListener) {
        mShareListener = shareListener;
        String preContent = activity.getString(R.string.invite_pre_content);
        String packageName = null;
        if(type == 1){
            packageName = "jp.naver.line.android";
        }else if(type == 2){
            packageName = "com.twitter.android";
        }else if(type == 3){
            packageName = "com.facebook.orca";
        }
        // Both checks run after the listener is stored, so an early return leaves the new listener
        // in place with no result delivered.
        if(firebaseLink == null){
            Log.d(TAG,"UUInviteFriend 未初始化");
            return;
        }
        if(firebaseLink.mInvitationUrl == null){
            Log.d(TAG,"UUInviteFriend 未生成链接或者生成链接失败");
            return;
        }
        if(!TextUtils.isEmpty(packageName)){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, preContent+"\n"+firebaseLink.mInvitationUrl.toString());
            sendIntent.setPackage(packageName);
            // setPackage limits the chooser to the chosen app. If starting it throws
            // ActivityNotFoundException, the store page for that package opens instead, without a
            // request code.
            try {
                Intent chooser = Intent.createChooser(sendIntent, "Invite with");
                activity.startActivityForResult(chooser, SHARE_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                String url = "https://play.google.com/store/apps/details?id=" + packageName;
                Intent gotoMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(gotoMarketIntent);
            }
        }
    }

    /**
     * The message is the invite_pre_content string, a newline, then the invitation URL. On Android
     * 10 and later it goes to a plain text chooser. Earlier versions build a chooser around mail
     * apps and add every other text/plain share target as a labeled initial intent.
     */
    public  void systemInvite(Activity activity,UUShareListener shareListener) {
        mShareListener = shareListener;
        String preContent = activity.getString(R.string.invite_pre_content);

        String url = null;
        if(firebaseLink.mInvitationUrl != null){
            url = firebaseLink.mInvitationUrl.toString();
        }else{
            Log.d(TAG,"UUInviteFriend 未生成链接或者生成链接失败");
            return;
        }
        StringBuilder content = new StringBuilder();
        content.append(preContent).append("\n").append(url);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            shareLinkSDK29OrHigher(activity,content.toString());
        } else {
            PackageManager pm = activity.getPackageManager();
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_TEXT,content.toString());
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(emailIntent, 0);
            Intent intentSystem;
            if (resolveInfos != null && resolveInfos.size() > 0) {
                // mail apps come from the chooser itself; other share targets are added as initial intents
                Set<String> packageNames = new HashSet<>();
                // Mail app packages seed the set so that their ACTION_SEND entries are skipped.
                // Each added package also enters the set, so an app with several share activities
                // appears only once, under its first activity.
                for (int i = 0; i < resolveInfos.size(); i++) {
                    ResolveInfo resolveInfo = resolveInfos.get(i);
                    packageNames.add(resolveInfo.activityInfo.packageName);
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
                List<Intent> newIntents = new ArrayList<>();
                for (int i = 0; i < infos.size(); i++) {
                    ResolveInfo info = infos.get(i);
                    String packageName = info.activityInfo.packageName;
                    if (!packageNames.contains(packageName)) {
                        Intent sendIntent = new Intent();
                        sendIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, content.toString());
                        newIntents.add(new LabeledIntent(sendIntent, packageName, info.loadLabel(pm), info.icon));
                        packageNames.add(packageName);
                    }
                }
                intentSystem = Intent.createChooser(emailIntent, "Invite with");
                intentSystem.putExtra(Intent.EXTRA_INITIAL_INTENTS, newIntents.toArray(new LabeledIntent[newIntents.size()]));
            } else {
                // With no mail app, a plain text chooser is used, as on newer versions.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, content.toString());
                intentSystem = Intent.createChooser(intent, "Invite with");
            }
            activity.startActivityForResult(intentSystem, SHARE_REQUEST_CODE);
        }
    }


    public void shareLinkSDK29OrHigher(Activity activity,String content){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");
        Intent chooser = Intent.createChooser(intent, "Invite with");
        activity.startActivityForResult(chooser, SHARE_REQUEST_CODE);
    }

    /**
     * Game request results go to the shared CallbackManager. Any result for SHARE_REQUEST_CODE
     * counts as a success, whatever resultCode is.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == FB_SHARE_REQUEST_CODE){
            if(callbackManager != null){
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
        if(requestCode == SHARE_REQUEST_CODE){
            if(mShareListener != null){
                mShareListener.success();
            }
        }

    }

    /**
     * Recreates firebaseLink if it is missing and asks it to build the invite link. userId comes
     * before serverId here, unlike in the other public methods.
     */
    public void createInviteUrl(Context context, String userId, String serverId, String roleId) {
        if(firebaseLink == null){
            firebaseLink = new FirebaseLink();
        }
        firebaseLink.createInviteUrl(context, userId, serverId, roleId);
    }

    /**
     * A package counts as installed only when the package manager gives it a launch intent, so an
     * app without a launcher activity counts as absent.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        return pm.getLaunchIntentForPackage(packageName) != null;
    }
}
