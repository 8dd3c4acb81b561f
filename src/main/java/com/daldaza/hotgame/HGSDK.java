/*
 * Static bridge between the game's script layer and the native SDK layer. Init stores a JS
 * callback, makes the window fullscreen and cutout-aware, and then initializes Loading and the
 * HGSDKProxy singleton. The lifecycle methods and game actions log the call and forward it
 * unchanged to HGSDKProxy. Two static fields are shared state: _evalJS, which EvalJS uses to push
 * JSON back to scripts, and _safeInsetTop, which a posted runnable fills in later. Call Init
 * first, because EvalJS drops messages until the callback is set.
 */
package com.daldaza.hotgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

public class HGSDK {

    private static final String TAG = "HGSDKLOG";

    /**
     * Host-supplied callback that EvalJS hands each JSON string to.
     */
    public interface IEvalJS {
        void EvalJS(String json);
    }

    /**
     * Null until Init runs, and EvalJS checks it before each call.
     */
    private static IEvalJS _evalJS;

    /**
     * A fraction of the decor view's height, not pixels, and it stays 0 below API 28 or on screens
     * without a cutout.
     */
    private static float _safeInsetTop = 0.0f;

    public static void Init(Activity activity, Context context, IEvalJS evalJS)
    {
        Log.i(TAG, "Init: ");
        // The callback is stored before the proxy is initialized, so EvalJS calls made during or
        // after proxy init can reach the script side.
        _evalJS = evalJS;
        hideSystemUI(activity);
        Loading.getInstance().Init(activity);
        HGSDKProxy.getInstance().init(context, activity);
    }

    public static void ShowLoading()
    {
        Log.i(TAG, "ShowLoading: ");
        Loading.getInstance().Show();
    }

    public static void HideLoading()
    {
        Log.i(TAG, "HideLoading: ");
        Loading.getInstance().Hide();
    }

    //============活动生命周期============
    public static void onCreate()
    {
        // Each lifecycle method only logs and forwards, so the proxy sees an event only if the
        // host activity calls the matching method here from its own callback.
        Log.i(TAG, "onCreate: ");
        HGSDKProxy.getInstance().onCreate();
    }

    public static void onStart()
    {
        Log.i(TAG, "onStart: ");
        HGSDKProxy.getInstance().onStart();
    }

    public static void onResume()
    {
        Log.i(TAG, "onResume: ]");
        HGSDKProxy.getInstance().onResume();
    }

    public static void onPause()
    {
        Log.i(TAG, "onPause: ");
        HGSDKProxy.getInstance().onPause();
    }

    public static void onStop()
    {
        Log.i(TAG, "onStop: ");
        HGSDKProxy.getInstance().onStop();
    }

    public static void onRestart()
    {
        Log.i(TAG, "onRestart: ");
        HGSDKProxy.getInstance().onRestart();
    }

    public static void onDestroy()
    {
        Log.i(TAG, "onDestroy: ");
        HGSDKProxy.getInstance().onDestroy();
    }

    public static void onNewIntent(Intent data)
    {
        Log.i(TAG, "onNewIntent: ");
        HGSDKProxy.getInstance().onNewIntent(data);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i(TAG, "onActivityResult: ");
        HGSDKProxy.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onBackPressed()
    {
        Log.i(TAG, "onBackPressed: ");
        HGSDKProxy.getInstance().onBackPressed();
    }

    public static void onConfigurationChanged(Configuration newConfig)
    {
        Log.i(TAG, "onConfigurationChanged: ");
        HGSDKProxy.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onSaveInstanceState(Bundle outState)
    {
        Log.i(TAG, "onSaveInstanceState: ");
        HGSDKProxy.getInstance().onSaveInstanceState(outState);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.e(TAG, "onRequestPermissionsResult");
        HGSDKProxy.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public static float getSafeInsetTop()
    {
        Log.i(TAG, "getSafeInsetTop: ");
        // Reads 0 if called before the runnable posted in hideSystemUI has run, even on a cutout
        // screen.
        return _safeInsetTop;
    }

    //============全面屏==============
    private static void hideSystemUI(Activity activity)
    {
        Log.i(TAG, "hideSystemUI: ");
        // SHORT_EDGES lets the window draw into the cutout area along the short screen edges,
        // which is why the top inset is measured below.
        if(Build.VERSION.SDK_INT >= 28) {
            // Go to the edge area of the screen
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }

        // Hide status bar
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final View decorView = activity.getWindow().getDecorView();

        // On API 19 and above, IMMERSIVE keeps the bars hidden while the user interacts, and a
        // swipe from the edge brings them back.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            // Immersive mode (also hides the navigation bar)
            final int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;

            decorView.setSystemUiVisibility(uiOption);
        } else {
            // Without IMMERSIVE, the first touch clears HIDE_NAVIGATION and the navigation bar
            // stays visible until the flags are set again.
            final int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            decorView.setSystemUiVisibility(uiOption);
        }

        if(Build.VERSION.SDK_INT >= 28) {
            // Posted so it runs after the decor view is attached and laid out, because
            // getRootWindowInsets and getMeasuredHeight have no real values before that.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
                    if(displayCutout == null){
                        Log.i("HGSDK","不是刘海屏1");
                    }
                    else {
                        // For example, a 96 px top inset on a view measured at 2400 px gives 96 /
                        // 2400 = 0.04, which lets scripts scale it to any resolution.
                        _safeInsetTop = ((float) displayCutout.getSafeInsetTop())/((float) decorView.getMeasuredHeight());

                        // The left, right and bottom insets are only logged, and only the top
                        // inset is stored.
                        Log.i("HGSDK","安全区域距离屏幕左边的距离 SafeInsetLeft:" + displayCutout.getSafeInsetLeft());
                        Log.i("HGSDK","安全区域距离屏幕右部的距离 SafeInsetRight:" + displayCutout.getSafeInsetRight());
                        Log.i("HGSDK","安全区域距离屏幕顶部的距离 SafeInsetTop:" + displayCutout.getSafeInsetTop());
                        Log.i("HGSDK","安全区域距离屏幕底部的距离 SafeInsetBottom:" + displayCutout.getSafeInsetBottom());
                    }
                }
            });
        }
    }

    //============回调JS函数============
    public static void EvalJS(String json)
    {
        Log.i(TAG, "EvalJS: ");
        // If Init has not run, the JSON is discarded without error.
        if (null != _evalJS)
        {
            _evalJS.EvalJS(json);
        }
    }

    //============SDK区分============
    public static int GetSDKType()
    {
        Log.i(TAG, "GetSDKType: ");
        return HGSDKProxy.getInstance().getSDKType();
    }

    //============JS===================
    public static void JSReady()
    {
        Log.i(TAG, "JSReady: ");
        HGSDKProxy.getInstance().JSReady();
    }

    //============获取渠道号============
    public static String GetChannelID()
    {
        Log.i(TAG, "GetChannelID: ");
        return HGSDKProxy.getInstance().getChannelId();
    }

    //============获取设备号============
    public static String GetDeviceID()
    {
        Log.i(TAG, "GetDeviceID: ");
        return HGSDKProxy.getInstance().getDeviceID();
    }

    //============支付============
    public static void Pay(String json)
    {
        Log.i(TAG, "Pay: ");
        // The JSON string is passed through unparsed, and HGSDKProxy interprets it.
        HGSDKProxy.getInstance().Pay(json);
    }

    public static void PaySuf(String json)
    {
        Log.i(TAG, "PaySuf: ");
        HGSDKProxy.getInstance().PaySuf(json);
    }

    //============注册============
    public static void RegisterLog(String json)
    {
        Log.i(TAG, "RegisterLog: ");
        HGSDKProxy.getInstance().RegisterLog(json);
    }

    //============登陆============
    public static void LoginLog(String json)
    {
        Log.i(TAG, "LoginLog: ");
        HGSDKProxy.getInstance().LoginLog(json);
    }

    public static void LogoutLog()
    {
        Log.i(TAG, "LogoutLog: ");
        HGSDKProxy.getInstance().LogoutLog();
    }

    //============升级============
    public static void LevelUpLog(String json)
    {
        Log.i(TAG, "LevelUpLog: ");
        HGSDKProxy.getInstance().LevelUpLog(json);
    }

    //============任意标签============
    public static void EventLog(String json)
    {
        Log.i(TAG, "EventLog: ");
        HGSDKProxy.getInstance().EventLog(json);
    }

    //============获取配置文件============
    public static void GetConfig()
    {
        Log.i(TAG, "GetConfig: ");
        HGSDKProxy.getInstance().getConfig();
    }

    //============注销============
    public static void Logout()
    {
        // From here on the log comes after the proxy call, so it appears only if that call returns
        // normally.
        HGSDKProxy.getInstance().logout();
        Log.i(TAG, "Logout: ");
    }

    //============进入游戏============
    public static void EnterGame()
    {
        HGSDKProxy.getInstance().EnterGame();
        Log.i(TAG, "EnterGame: ");
    }

    //============退出游戏============
    public static void ExitGame()
    {
        HGSDKProxy.getInstance().ExitGame();
        Log.i(TAG, "ExitGame: ");
    }

    //============分享============
    public static void Share(String json)
    {
        // As with Logout, EnterGame and ExitGame, the log line is written only after the proxy's
        // Share returns.
        HGSDKProxy.getInstance().Share(json);
        Log.i(TAG, "Share: ");
    }

}
