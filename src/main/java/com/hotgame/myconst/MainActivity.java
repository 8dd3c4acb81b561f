/*
 * onCreate builds the WebView, registers the bridge and hands HGSDK a callback that logs each
 * script and runs it in the page. The remaining overrides only forward to HGSDK. In onPause,
 * onStop, onDestroy and onBackPressed, HGSDK is called before the super call. In the other
 * callbacks it is called after the super call.
 */
package com.hotgame.myconst;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.daldaza.hotgame.HGSDK;
import com.daldaza.hotgame.R;

/**
 * Launcher: shows the game page and joins it to HGSDK. The page calls HGSDK through the JavaScript
 * interface Page; every script call HGSDK makes is evaluated in the page on the UI thread; each
 * lifecycle and result callback is forwarded to HGSDK.
 */
public class MainActivity extends Activity {
    private static final String TAG = "HGPage";
    /**
     * Set in onCreate. The script callback passed to HGSDK.Init reads it, so it must exist before
     * Init runs.
     */
    private MyWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new MyWebView(this);
        setContentView(webView);
        // Registered before loadUrl, so the page's first scripts can already reach window.HGSDK.
        webView.addJavascriptInterface(new Page(), "HGSDK");
        // The page address comes from the game_url string resource.
        webView.loadUrl(getString(R.string.game_url));
        // Init forwards the SDK's onCreate itself.
        HGSDK.Init(this, this, js -> runOnUiThread(() -> {
            // Every script is logged before it runs.
            Log.i(TAG, js);
            // The null callback discards the script's return value, so nothing goes back to the
            // SDK.
            webView.evaluateJavascript(js, null);
        }));
    }

    @Override
    protected void onStart() {
        super.onStart();
        HGSDK.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        HGSDK.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HGSDK.onResume();
    }

    @Override
    protected void onPause() {
        // Teardown forwards to HGSDK before the framework's own step, so each HGSDK teardown runs
        // before the activity's.
        HGSDK.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        HGSDK.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        HGSDK.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HGSDK.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HGSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // HGSDK hears the back press first; super then handles the press as usual, whatever HGSDK
        // did.
        HGSDK.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HGSDK.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        HGSDK.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HGSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The page's calls, window.HGSDK.Name(...), each forwarded to the HGSDK method of that name.
     * They arrive on the WebView's bridge thread: those that return nothing run on the UI thread.
     */
    public class Page {
        @JavascriptInterface
        public void ShowLoading() { runOnUiThread(HGSDK::ShowLoading); }
        @JavascriptInterface
        public void HideLoading() { runOnUiThread(HGSDK::HideLoading); }
        /**
         * Getters run directly on the bridge thread because the page waits for their value, and
         * runOnUiThread could not return it.
         */
        @JavascriptInterface
        public float getSafeInsetTop() { return HGSDK.getSafeInsetTop(); }
        @JavascriptInterface
        public int GetSDKType() { return HGSDK.GetSDKType(); }
        @JavascriptInterface
        public void JSReady() { runOnUiThread(HGSDK::JSReady); }
        @JavascriptInterface
        public String GetChannelID() { return HGSDK.GetChannelID(); }
        @JavascriptInterface
        public String GetDeviceID() { return HGSDK.GetDeviceID(); }
        /**
         * The json string is passed on exactly as the page gave it; parsing is left to HGSDK.
         */
        @JavascriptInterface
        public void Pay(String json) { runOnUiThread(() -> HGSDK.Pay(json)); }
        @JavascriptInterface
        public void PaySuf(String json) { runOnUiThread(() -> HGSDK.PaySuf(json)); }
        @JavascriptInterface
        public void RegisterLog(String json) { runOnUiThread(() -> HGSDK.RegisterLog(json)); }
        @JavascriptInterface
        public void LoginLog(String json) { runOnUiThread(() -> HGSDK.LoginLog(json)); }
        @JavascriptInterface
        public void LogoutLog() { runOnUiThread(HGSDK::LogoutLog); }
        @JavascriptInterface
        public void LevelUpLog(String json) { runOnUiThread(() -> HGSDK.LevelUpLog(json)); }
        @JavascriptInterface
        public void EventLog(String json) { runOnUiThread(() -> HGSDK.EventLog(json)); }
        @JavascriptInterface
        public void GetConfig() { runOnUiThread(HGSDK::GetConfig); }
        @JavascriptInterface
        public void Logout() { runOnUiThread(HGSDK::Logout); }
        @JavascriptInterface
        public void EnterGame() { runOnUiThread(HGSDK::EnterGame); }
        @JavascriptInterface
        public void ExitGame() { runOnUiThread(HGSDK::ExitGame); }
        @JavascriptInterface
        public void Share(String json) { runOnUiThread(() -> HGSDK.Share(json)); }
    }
}
