package com.hotgame.myconst;

import android.app.Application;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.daldaza.hotgame.Loading;
import com.ft.android.sdk.billing.GooglePlayBilling;
import com.zalvitec.android.sdk.service.SdkHolder;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import screenshot.core.ExternalScreenShotInstance;

/**
 * Base of the tests: each starts from fresh SDK singletons (Robolectric keeps static state between
 * tests) with the host's part done.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void freshProcess() throws Exception {
        for (String[] singleton : new String[][]{
                {"com.daldaza.hotgame.HGSDKProxy", "instance"},
                {"com.ft.android.sdk.implement.SDKExternalInterface", "instance"},
                {"com.uu100.invitefriend.UUInviteFriend", "instance"},
                {"com.uu100.invitefriend.util.InviteUtils", "mInviteUtils"},
                {"screenshot.core.ExternalScreenShotInstance", "shareSuccess"}}) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        // FileProvider caches its roots, and each test has its own data folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Loading._loading = null;
        ExternalScreenShotInstance.INSTANCE.mListener = null;
        SdkHolder.getInstance().getUserManager().setUserData(null);
        GooglePlayBilling.allowPurchasesForTest(false);
        Host.prepare();
    }

    /** Launches the game as the launcher intent does and waits for the automatic login. */
    protected MainActivity startGame() throws Exception {
        return startGame(new Intent(app, MainActivity.class));
    }

    protected MainActivity startGame(Intent launch) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        Host.await("login", () -> SdkHolder.getInstance().getUserManager().getUserData() != null);
        return activity;
    }

    /** The JSON inside the one quoted-string argument of a page call such as Login("{\"uid\":...}"). */
    protected static JSONObject quotedJsonArgument(String call) throws Exception {
        String quoted = call.substring(call.indexOf('(') + 1, call.length() - 1);
        return new JSONObject(new JSONObject("{\"s\":" + quoted + "}").getString("s"));
    }

    /** Waits for the page to receive a call starting with prefix, and returns it. */
    protected static String awaitPageCall(String prefix) throws Exception {
        Host.await(prefix, () -> Host.pageCalls().stream().anyMatch(call -> call.startsWith(prefix)));
        return Host.pageCalls().stream().filter(call -> call.startsWith(prefix)).findFirst().get();
    }
}
