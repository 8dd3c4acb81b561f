package com.hotgame.myconst;

import android.content.Context;
import android.webkit.WebView;

/**
 * The game page's WebView. The last one created is the one shown, and reLoad reloads it.
 */
public class MyWebView extends WebView {
    private static MyWebView shown;

    public MyWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        shown = this;
    }

    /**
     * Callable from any thread: the reload is posted to the UI thread.
     */
    public static void reLoad() {
        final MyWebView view = shown;
        if (view != null) {
            view.post(view::reload);
        }
    }
}
