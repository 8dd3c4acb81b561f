/*
 * Singleton bridge between a game's JavaScript layer and a vendor SDK reached through
 * SDKExternalInterface, plus an invite-friend library and a screenshot helper. init must run
 * before anything else: it stores the activity and context, and when the SDK reports init success,
 * login() starts on its own. Messages for the script side go out as call strings through
 * HGSDK.EvalJS; login and logout notices wait for _jsReady, which a Timer polls every 500 ms until
 * JSReady() sets it. Methods that take a JSON string parse it and forward its fields to the SDK,
 * catching parse errors rather than throwing. Activity lifecycle calls are forwarded to the SDK,
 * and the on* methods relay outcomes to an optional IDaldaZaListener.
 */
package com.daldaza.hotgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ft.android.sdk.Listener.SDKExitListener;
import com.ft.android.sdk.Listener.SDKInitListener;
import com.ft.android.sdk.Listener.SDKLoginListener;
import com.ft.android.sdk.Listener.SDKLogoutListener;
import com.ft.android.sdk.Listener.SDKPayListener;
import com.ft.android.sdk.implement.SDKExternalInterface;
import com.ft.android.sdk.utils.FTSDKUtils;
import com.hotgame.myconst.MyWebView;
import com.uu100.invitefriend.UUInviteFriend;
import com.uu100.invitefriend.listener.InviteCallback;
import com.uu100.invitefriend.listener.UUShareListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import screenshot.core.ExternalScreenShotInstance;

class HGSDKProxy {
    //SDK接口实例
    private static HGSDKProxy instance;
    /**
     * Fixed value handed out by getSDKType; nothing in this class assigns it again.
     */
    private static int SDKType = 2;
    /**
     * Set to true when the SDK reports init success.
     */
    private boolean initOver = false;
    /**
     * SDK singleton fetched once in the constructor; the dialog and OpenUrl branches of EventLog
     * fetch it again through getInstance instead of using this field.
     */
    private SDKExternalInterface sdkExternalInterface;
    /**
     * Bound to the main looper at construction, so runOnMainThread posts there whatever thread
     * calls it.
     */
    private Handler mainThreadHandler;
    /**
     * Null until init; onStart, onRestart, onPause and onResume call toString on it, so they throw
     * if they run before init.
     */
    private Activity activity;
    private Context context;
    private IDaldaZaListener listener;
    private String TAG = "HGSDKProxy";
    /**
     * False until JSReady runs, and cleared again when the SDK reports a logout through the
     * listener set in login(). The Timer tasks in login and logout read it from their timer
     * threads, while Pay checks it once and does not retry.
     */
    private Boolean _jsReady = false;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private HGSDKProxy() {
        sdkExternalInterface = SDKExternalInterface.getInstance();
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards; the null check has no locking.
     */
    static HGSDKProxy getInstance() {
        if (instance == null) {
            instance = new HGSDKProxy();
        }
        return instance;
    }

    //初始化SDK
    public void init(Context context, Activity activity) {
        this.activity = activity;
        this.context = context;
        Log.i(TAG, "init: ");
        // The success callback marks init done and immediately starts login(), so login follows a
        // successful init without another call; a failure is only logged, and login then never
        // starts.
        sdkExternalInterface.SDKInit(new SDKInitListener() {
                                         @Override
                                         public void initSuccess(String s) {
                                             Log.d(TAG, "initSuccess result:" + s);
                                             initOver = true;
                                             login();
                                         }

                                         @Override
                                         public void initFail(String s) {
                                             Log.d(TAG, "initFail result:" + s);
                                         }
                                     }, activity, "");
        // Runs as soon as SDKInit returns rather than from its callback, so lifecycle setup and
        // the screenshot helper start even if init later fails.
        sdkExternalInterface.onCreate(activity);//初始化生命周期控制
        ExternalScreenShotInstance.INSTANCE.init(activity);
    }

    void EnterGame() {

    }

    void LogoutLog() {

    }

    /**
     * Posts to the main-thread handler; the activity fallback applies only if the handler were
     * null, and with no activity either the runnable is dropped.
     */
    public void runOnMainThread(final Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else {
            if (this.activity != null) {
                this.activity.runOnUiThread(runnable);
            }
        }
    }

    public Activity getContext() {
        return this.activity;
    }

    void onBackPressed() {

    }

    //手动登陆
    public void login() {
        //退出登陆回调
        sdkExternalInterface.SetSDKLogoutListener(new SDKLogoutListener() {
            @Override
            public void logoutSuccess(String s) {
                // This listener is registered again on each login() call. A logout started from
                // the SDK side clears _jsReady, calls MyWebView.reLoad and restarts login, so the
                // next login result waits until JSReady runs again.
                _jsReady = false;
                MyWebView.reLoad();
                login();
                Log.d(TAG, "logoutSuccess: " + s);
            }

            @Override
            public void logoutFail(String s) {
                Log.d(TAG, "logoutFail: " + s);
            }
        });

        sdkExternalInterface.SDKLogin(new SDKLoginListener() {
                                          @Override
                                          public void loginSuccess(String s) {
                                              Log.d(TAG, "loginSuccess result: " + s);
                                              try {
                                                  // If the SDK's result string is not valid JSON, the
                                                  // exception is caught below and nothing reaches the
                                                  // script side.
                                                  final JSONObject userInfo = new JSONObject(s);
                                                  // Polls every 500 ms starting after 1 ms; once
                                                  // _jsReady is true it sends the user info as a
                                                  // quoted JSON string and cancels itself. For s =
                                                  // {"uid":"7"} the call is
                                                  // HotGame_HGSDK_Android_Login("{\"uid\":\"7\"}"), so
                                                  // the script receives a string that it has to parse.
                                                  final Timer timer = new Timer();
                                                  timer.schedule(new TimerTask() {
                                                      @Override
                                                      public void run() {
                                                          if (_jsReady) {
                                                              HGSDK.EvalJS("HotGame_HGSDK_Android_Login(" + JSONObject.quote(userInfo.toString()) + ")");
                                                              timer.cancel();
                                                          }
                                                      }
                                                  }, 1, 500);
                                              } catch (Exception e) {
                                                  e.printStackTrace();
                                              }
                                          }

                                          @Override
                                          public void loginCancel() {
                                              // A cancel goes straight back into login(), so the
                                              // login flow restarts instead of ending.
                                              login();
                                              Log.d(TAG, "loginCancel");
                                          }

                                          @Override
                                          public void loginFail(String s) {
                                              // A failure only shows a short toast and logs;
                                              // unlike a cancel, it does not restart login.
                                              Toast.makeText(context, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                                              Log.d(TAG, "loginFail");
                                          }
                                      }
                , activity, "");
    }

    void logout() {
        // Player-initiated logout. Unlike the listener set in login(), this path leaves _jsReady
        // unchanged, so the Timer fires as soon as the script is ready, notifies it, and then
        // calls login() from the timer thread. The fail callback does nothing.
        sdkExternalInterface.SDKLogout(new SDKLogoutListener() {
            @Override
            public void logoutSuccess(String s) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (_jsReady) {
                            HGSDK.EvalJS("HotGame_HGSDK_Android_Logout()");
                            timer.cancel();
                            login();
                        }
                    }
                }, 1, 500);

            }

            @Override
            public void logoutFail(String s) {

            }
        }, activity, null);
    }

    void getConfig() {
        // Reads assets/config.json. A missing or invalid file yields null, which String.valueOf
        // turns into "null", so the script then receives the quoted string "null".
        final JSONObject jsonObject = JsonDataUtil.getJsonObject(this.context, "config.json");
        final Timer timer = new Timer();
        // Runs once after 1 ms and then cancels itself; unlike login, it does not wait for
        // _jsReady.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                HGSDK.EvalJS("HotGame_HGSDK_Android_ConfigInit(" + JSONObject.quote(String.valueOf(jsonObject)) + ")");
                timer.cancel();
            }
        }, 1, 500);
    }

    //退出游戏
    public void ExitGame() {
        sdkExternalInterface.SDKExit(new SDKExitListener() {
            @Override
            public void exitSuccess(String s) {
                Log.d(TAG, "exitSuccess");
                // A successful SDK exit ends the whole process here; a failure is only logged.
                System.exit(0);
            }

            @Override
            public void exitFail(String s) {
                Log.d(TAG, "exitFail");
            }
        }, this.activity, "");
    }

    /**
     * callback for result
     *
     * @param requestID requestID
     * @param message   message
     */
    public void onResult(int requestID, String message) {
        // Every result is logged at error level and then relayed; each on* relay below does
        // nothing when setSDKListener has not supplied a listener.
        Log.e("HGSDK Action Result:", "code:" + requestID + ";msg:" + message);
        if (listener != null) {
            listener.onResult(requestID, message);
        }
    }

    public void onLoginSuccess(String message) {
        if (listener != null) {
            listener.onLoginSuccess(message);
        }
    }

    //初始化成功回调
    public void onInitSuccess(int initCallBackCode, String initMsg) {
        if (listener != null) {
            listener.onInitSuccess(initCallBackCode, initMsg);
        }
    }

    //初始化失败回调
    public void onInitFail(int initCallBackCode, String initMsg) {
        if (listener != null) {
            listener.onInitFail(initCallBackCode, initMsg);
        }
    }

    //支付成功回调
    public void onPaySuccess(HGPayParams hgPayParams, String message) {
        if (listener != null) {
            listener.onPaySuccess(hgPayParams, message);
        }
    }

    public void onPayFail(HGPayParams hgPayParams, String message) {
        if (listener != null) {
            listener.onPayFail(hgPayParams, message);
        }
    }

    public void onPayCancel(HGPayParams hgPayParams, String message) {
        if (listener != null) {
            listener.onPayCancel(hgPayParams, message);
        }
    }

    public void onLoginFail(String message) {
        if (listener != null) {
            listener.onLoginFail(message);
        }
    }

    public void onLoginCancel(String message) {
        if (listener != null) {
            // Forwards to onLoginCencel, the listener method's actual name.
            listener.onLoginCencel(message);
        }
    }

    public void onLogoutSuccess(String message) {
        if (listener != null) {
            listener.onLogoutSuccess(message);
        }
    }

    public void onLogoutFail(String message) {
        if (listener != null) {
            listener.onLogoutFail(message);
        }
    }

    public void onPayProgress(HGPayParams hgPayParams, String message) {
        if (listener != null) {
            listener.onPayProgress(hgPayParams, message);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns all of the relays off.
     */
    public void setSDKListener(IDaldaZaListener listener) {
        this.listener = listener;
    }

    //支付
    public void pay(HGPayParams hgPayParams) {

    }

    //角色创建
    public void onCreateRole(HGRoleInfo hgRoleInfo) {

    }

    //角色进入
    public void onEnterGame(HGRoleInfo hgRoleInfo) {

    }

    //角色升级
    public void onRoleLevelup(HGRoleInfo hgRoleInfo) {

    }

    //事件上报
    public void onEvent(HGRoleInfo hgRoleInfo, String s, String s1, int i, JSONObject jsonObject) {

    }

    //分享
    public void Share(HGShareInfo hgShareInfo) {

    }

    int getSDKType() {
        return SDKType;
    }

    //实名认证
    public void realNameVerify(AppCompatActivity appCompatActivity, IOnRealNameVerifyProcessListener onRealNameVerifyProcessListener) {
    }

    public Object callHGMethod(String methodName, Object args, IHGGenericCallBack callBack, String scheme) {
        // Returns null whatever arguments it receives; callBack is not invoked here.
        return null;
    }

    //支付成功
    void PaySuf(String json) {
        Log.i("HGSDK", "PaySuf jsonStr:" + json);
        try {
            // The parsed object is not kept; parsing serves only to log a JSONException for
            // malformed input.
            new JSONObject(json);
        } catch (JSONException e) {
            Log.i("HGSDK", "PaySuf e:" + e);
        }
    }

    //注册
    void RegisterLog(String json) {
        Log.i("HGSDK", "RegisterLog jsonStr:" + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Replaces roleName with its URL-decoded form before forwarding, so "Hero%20One"
            // becomes "Hero One", and a '+' also becomes a space. A missing roleName throws a
            // JSONException, which is logged, and the SDK is not called.
            jsonObject.put("roleName", URLDecoder.decode(jsonObject.getString("roleName"), "UTF-8"));
            sdkExternalInterface.SDKCreateRole(this.activity, jsonObject.toString());
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.i("HGSDK", "RegisterLog e:" + e);
        }
    }

    //登陆
    void LoginLog(String json) {
        Log.i("HGSDK", "LoginLog jsonStr:" + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // All three keys are read before the first library call, so a missing uid, serverId or
            // roleId skips every call. The order is invite URL, then SDK enter-game, then
            // invite-code submission, and the last of these takes serverId before uid.
            UUInviteFriend.getInstance().createInviteUrl(this.activity, jsonObject.getString("uid"), jsonObject.getString("serverId"), jsonObject.getString("roleId"));
            sdkExternalInterface.SDKEnterGame(this.activity, jsonObject.toString());
            UUInviteFriend.getInstance().submitInviteCode(this.context, jsonObject.getString("serverId"), jsonObject.getString("uid"), jsonObject.getString("roleId"));
        } catch (JSONException e) {
            Log.i("HGSDK", "LoginLog e:" + e);
        }
    }

    //升级
    void LevelUpLog(String json) {
        Log.i("HGSDK", "LevelUpLog jsonStr:" + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Forwards the re-serialized object, so only input that parses as JSON reaches the
            // SDK.
            sdkExternalInterface.SDKRoleInfoUpdate(this.activity, jsonObject.toString());
        } catch (JSONException e) {
            Log.i("HGSDK", "LevelUpLog e:" + e);
        }
    }

    String getDeviceID() {
        // Relies on context, which stays null until init.
        return FTSDKUtils.getDeviceID(context);
    }

    //事件上报与版本检查
    void EventLog(String json) {
        Log.i("HGSDK", "EventLog jsonStr:" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            // Dispatches on the required "type" key; a missing type throws, and the exception is
            // logged.
            if (jsonObject.getString("type").equals("setAppVersion")) {
                PackageManager packageManager = activity.getPackageManager();
                PackageInfo packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
                int versionCode = packInfo.versionCode;

                int minVersion = jsonObject.getInt("minVersion");

                Log.i(TAG, "EventLog: 1:" + versionCode);
                Log.i(TAG, "EventLog: 2:" + minVersion);
                // The test is strictly less-than: a versionCode of 5 with a minVersion of 6 shows
                // the blocking dialog, while 6 and 6 show nothing.
                if (versionCode < minVersion) {
                    // setCancelable(false) stops the back key from dismissing the dialog, so the
                    // player must pick a button, and both buttons finish the activity and kill the
                    // process.
                    new AlertDialog.Builder(activity)
                            .setTitle("當前版本太舊，請前往商店更新\n\n")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Calls the SDK's app-update entry before finishing the
                                    // activity and killing the process.
                                    SDKExternalInterface.getInstance().SDKAppUpdate(activity);
                                    activity.finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Goes through HGSDK.ExitGame before the same finish-and-kill
                                    // sequence.
                                    HGSDK.ExitGame();
                                    activity.finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());

                                }
                            }).setCancelable(false).show();
                }
            } else if (jsonObject.getString("type").equals("OpenUrl")) {
                // OpenUrl gets its own SDK call with only the activity; any other fields in the
                // JSON are ignored.
                SDKExternalInterface.getInstance().FacebookFanPage(activity);
            } else {
                // Any other type becomes a custom event name with empty extra data, so
                // {"type":"tutorialDone"} calls SDKCustomEvent(activity, "tutorialDone", "").
                sdkExternalInterface.SDKCustomEvent(this.activity, jsonObject.getString("type"), "");
            }
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            Log.i("HGSDK", "EventLog e:" + e);
        }


    }

    //支付
    void Pay(String json) {
        Log.i("HGSDK", "Pay jsonStr:" + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // All ten string fields are read as arguments before SDKPay runs, so a single missing
            // key throws and no payment starts.
            sdkExternalInterface.SDKPay(new SDKPayListener() {
                                            @Override
                                            public void paySuccess(String s) {
                                                // Success reaches the script only if it is ready at
                                                // that moment, and there is no retry. The original
                                                // json text goes in unquoted, so the script receives
                                                // an object literal, unlike the quoted string that
                                                // login sends.
                                                if (_jsReady) {
                                                    HGSDK.EvalJS("HotGame_HGSDK_Android_PaySuccess(" + json + ")");
                                                }
                                                Log.d(TAG, "paySuccess");
                                            }

                                            @Override
                                            public void payFail(String s) {
                                                // Failure and cancel are only logged; the listener
                                                // relays are not called here.
                                                Log.d(TAG, "payFail");
                                                Log.d(TAG, s);
                                            }

                                            @Override
                                            public void payCancel() {
                                                Log.d(TAG, "payCancel");
                                            }
                                        }
                    , this.activity
                    , jsonObject.getString("serverId")
                    , jsonObject.getString("gameId")
                    , jsonObject.getString("userId")
                    , jsonObject.getString("productId")
                    , jsonObject.getString("gameCustomInfo")//游戏自定义信息
                    , jsonObject.getString("amount")
                    , jsonObject.getString("diamondAmount")
                    , jsonObject.getString("sdkProductDes")//商品描述信息
                    , jsonObject.getString("sdkProductName")//商品名称
                    , jsonObject.getString("ext")//扩展信息
            );
        } catch (JSONException e) {
            Log.i("HGSDK", "LoginLog e:" + e);
        }
    }

    void JSReady() {
        // Setting the flag lets any Timer waiting in login or logout go ahead on its next 500 ms
        // tick; the invite library is then initialised again each time this method runs.
        _jsReady = true;
        UUInviteFriend.getInstance()
                .init(activity, new InviteCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Log.i(TAG, "Invite_onSuccess: " + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Only a returnCode of exactly "000" is passed to the script, as a
                            // quoted string; other codes and unparsable results are only logged.
                            if (jsonObject.getString("returnCode").equals("000")) {
                                HGSDK.EvalJS("HotGame_HGSDK_Android_InviteCallback(" + JSONObject.quote(s) + ")");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String s) {
                        Log.i(TAG, "Invite_onFail: ");
                    }
                });
    }

    void Share(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            UUInviteFriend.getInstance()
                    .inviteFriend(activity, jsonObject.getInt("type"), new UUShareListener() {
                        @Override
                        public void success() {
                            Log.d(TAG, "share success");
                        }

                        @Override
                        public void cancel() {
                            Log.d(TAG, "share cancel");
                        }

                        @Override
                        public void fail() {
                            Log.d(TAG, "share fail");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //生命周期
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The same result is handed in turn to the SDK, to ShareDemo and to the invite library.
        sdkExternalInterface.onActivityResult(requestCode, resultCode, data);
        ShareDemo.onActivityResult(requestCode, resultCode, data);
        UUInviteFriend.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    void onConfigurationChanged(Configuration newConfig) {

    }

    void onDestroy() {
        sdkExternalInterface.onDestroy(this.activity);
    }

    void onSaveInstanceState(Bundle outState) {

    }

    void onStart() {
        Log.i(TAG, "onStart: " + this.activity.toString());
        sdkExternalInterface.onStart(this.activity);
    }

    void onRestart() {
        Log.i(TAG, "onRestart: " + this.activity.toString());
        sdkExternalInterface.onRestart(this.activity);
    }

    void onPause() {
        Log.i(TAG, "onPause: " + this.activity.toString());
        sdkExternalInterface.onPause(this.activity);
    }

    void onResume() {
        Log.i(TAG, "onResume: " + this.activity.toString());
        sdkExternalInterface.onResume(this.activity);
    }

    void onNewIntent(Intent intent) {
        sdkExternalInterface.onNewIntent(intent);
    }

    void onStop() {
        sdkExternalInterface.onStop(this.activity);
    }

    String getChannelId() {
        // Reads the UUChannelId meta parameter through context, so it depends on init having run.
        return FTSDKUtils.getMetaParam(context, "UUChannelId");
    }

    /**
     * init already calls the SDK's onCreate, so calling this after init runs it a second time.
     */
    void onCreate() {
        sdkExternalInterface.onCreate(this.activity);
    }

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sdkExternalInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
