package com.hotgame.myconst;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.daldaza.hotgame.HGSDK;
import com.daldaza.hotgame.R;

/**
 * Launcher: shows the game page and joins it to HGSDK. Every script call HGSDK makes is evaluated
 * in the page on the UI thread; each lifecycle and result callback is forwarded to HGSDK.
 */
public class MainActivity extends Activity {
    private static final String TAG = "HGPage";
    private MyWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new MyWebView(this);
        setContentView(webView);
        webView.loadUrl(getString(R.string.game_url));
        // Init forwards the SDK's onCreate itself.
        HGSDK.Init(this, this, js -> runOnUiThread(() -> {
            Log.i(TAG, js);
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
}
