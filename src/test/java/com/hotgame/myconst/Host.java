package com.hotgame.myconst;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.internal.FacebookInitProvider;
import com.zalvitec.android.sdk.service.QuickGameSdkService;

import hotgame.stubs.StandInServer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part under Robolectric, for the start and the tests: what the Android system does for
 * the app on a device (grant INTERNET, create the Facebook init provider, create the QuickGame
 * service and answer its bind intents), plus the stand-in server.
 */
public final class Host {
    private Host() {
    }

    public static void prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        QuickGameSdkService service = Robolectric.setupService(QuickGameSdkService.class);
        ComponentName component = new ComponentName(app, QuickGameSdkService.class);
        Intent payment = new Intent(app, QuickGameSdkService.class);
        Intent facebook = new Intent(app, QuickGameSdkService.class).setAction(QuickGameSdkService.ACTION_BIND_FACEBOOK);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(payment, component, service.onBind(payment));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(facebook, component, service.onBind(facebook));
        StandInServer.start(app);
    }

    /** The JavaScript interface the launcher registered on its page, as the page reaches it. */
    public static MainActivity.Page page(MainActivity activity) {
        WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (MainActivity.Page) shadowOf(view).getJavascriptInterface("HGSDK");
    }

    /** Each script call the page has received, in order. */
    public static List<String> pageCalls() {
        return ShadowLog.getLogsForTag("HGPage").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** Whether a line logged under tag contains text. */
    public static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /** Runs the main looper until done holds; fails after 15 s. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time, delayed tasks included. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
