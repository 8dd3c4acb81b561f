package com.daldaza.hotgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ft.android.sdk.utils.FTSDKUtils;
import com.hotgame.myconst.AppTest;
import com.hotgame.myconst.Host;
import com.zalvitec.android.sdk.bean.QGUserData;
import com.zalvitec.android.sdk.service.SdkHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GameStartTest extends AppTest {

    @Test
    public void appStartSendsFirstLaunchToEveryCollector() {
        // No startGame here: Robolectric creates the application before each test, and its start
        // alone must log first_launch under all three collector tags.
        assertTrue(Host.logged("AppsflyerCollect", "first_launch"));
        assertTrue(Host.logged("FirebaseCollect", "first_launch"));
        assertTrue(Host.logged("FacebookCollect", "first_launch"));
    }

    @Test
    public void gameStartShowsSplashAndHoldsLoginUntilJSReady() throws Exception {
        startGame();
        Loading loading = Loading.getInstance();
        // The splash overlay hangs straight off the decor view, with the splash image first and
        // the SnowView second.
        assertSame(activity.getWindow().getDecorView(), loading.mLayoutSplash.getParent());
        assertTrue(loading.mLayoutSplash.getChildAt(0) instanceof ImageView);
        assertNotNull(((ImageView) loading.mLayoutSplash.getChildAt(0)).getDrawable());
        assertTrue(loading.mLayoutSplash.getChildAt(1) instanceof SnowView);

        // Both looper time and wall time pass, so delayed main-looper tasks and background threads
        // get their chance; the page must still have had no call, because login waits for JSReady.
        Host.idleFor(1200);
        Thread.sleep(1200);
        Host.idleFor(100);
        assertTrue(Host.pageCalls().isEmpty());

        // JSReady from the page releases the held login; its quoted JSON argument must carry the
        // signed-in user's uid and token.
        Host.page(activity).JSReady();
        String login = awaitPageCall("HotGame_HGSDK_Android_Login(");
        QGUserData user = SdkHolder.getInstance().getUserManager().getUserData();
        JSONObject info = quotedJsonArgument(login);
        assertEquals(user.getUid(), info.getString("uid"));
        assertEquals(user.getToken(), info.getString("token"));
    }

    @Test
    public void hideLoadingFadesOutAndShowLoadingShowsAgain() throws Exception {
        startGame();
        View overlay = Loading.getInstance().mLayoutSplash;
        // The fade ends with the overlay INVISIBLE, not GONE, and ShowLoading makes the same view
        // VISIBLE again.
        HGSDK.HideLoading();
        Host.await("fade out", () -> overlay.getVisibility() == View.INVISIBLE);
        HGSDK.ShowLoading();
        Host.await("shown", () -> overlay.getVisibility() == View.VISIBLE);
    }

    @Test
    public void facadeAnswersFromTheProgram() throws Exception {
        startGame();
        assertEquals(2, HGSDK.GetSDKType());
        assertEquals(FTSDKUtils.getDeviceID(app), HGSDK.GetDeviceID());
        assertEquals("1", HGSDK.GetChannelID());
        // The script given to EvalJS must reach the page unchanged.
        HGSDK.EvalJS("game.ping()");
        awaitPageCall("game.ping()");
    }

    @Test
    public void getConfigHandsThePageTheShippedAsset() throws Exception {
        startGame();
        HGSDK.GetConfig();
        String call = awaitPageCall("HotGame_HGSDK_Android_ConfigInit(");
        // Both sides are compared as JSONObject.toString output, so the page argument must hold
        // the same keys and values as the shipped config.json asset.
        assertEquals(JsonDataUtil.getJsonObject(app, "config.json").toString(), quotedJsonArgument(call).toString());
    }

    @Test
    public void logoutTellsTheReadyPageAndLogsInAgain() throws Exception {
        startGame();
        HGSDK.JSReady();
        awaitPageCall("HotGame_HGSDK_Android_Login(");
        HGSDK.Logout();
        awaitPageCall("HotGame_HGSDK_Android_Logout()");
        // Two Login calls are expected, one after JSReady and a second after the logout, counted
        // by prefix among all page calls.
        Host.await("second login", () -> Host.pageCalls().stream()
                .filter(call -> call.startsWith("HotGame_HGSDK_Android_Login(")).count() == 2);
    }

    @Test
    public void exitCancelKeepsTheGameRunning() throws Exception {
        startGame();
        HGSDK.ExitGame();
        // The idle lets the exit dialog show before it is fetched; its negative button must make
        // HGSDKProxy log exitFail.
        Host.idleFor(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleFor(100);
        assertTrue(Host.logged("HGSDKProxy", "exitFail"));
    }

    @Test
    public void setAppVersionAboveTheInstalledOneAsksForTheUpdate() throws Exception {
        startGame();
        // minVersion 1 is not above the installed version, so no dialog appears; minVersion 2 is,
        // so the update dialog shows.
        HGSDK.EventLog("{\"type\":\"setAppVersion\",\"minVersion\":1}");
        Host.idleFor(100);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        HGSDK.EventLog("{\"type\":\"setAppVersion\",\"minVersion\":2}");
        Host.idleFor(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Confirming opens the store page for this package and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(100);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.daldaza.hotgame", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateDialogCancelAsksToExit() throws Exception {
        startGame();
        HGSDK.EventLog("{\"type\":\"setAppVersion\",\"minVersion\":2}");
        Host.idleFor(100);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the update replaces its dialog with a different one, and the activity still
        // finishes.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleFor(100);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != update);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openUrlOpensTheFanPageInTheBrowser() throws Exception {
        startGame();
        HGSDK.EventLog("{\"type\":\"OpenUrl\"}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // OpenUrl takes its address from the FB_FANPAGE property, opened with ACTION_VIEW.
        assertEquals(FTSDKUtils.getPropertiesParameter(app, "FB_FANPAGE"), view.getDataString());
    }

    @Test
    public void otherEventTypesReachTheCollectors() throws Exception {
        startGame();
        // An event type that has no special case reaches both checked collectors under its own
        // name.
        HGSDK.EventLog("{\"type\":\"tutorial_done\"}");
        assertTrue(Host.logged("AppsflyerCollect", "tutorial_done"));
        assertTrue(Host.logged("FacebookCollect", "tutorial_done"));
    }

    @Test
    public void registerLogWithoutRoleNameIsLoggedAndARoleIsKeptForOrders() throws Exception {
        startGame();
        // Without roleName the call fails and logs "RegisterLog e:"; the role, server and level
        // registered next must then appear in the last orderPay request.
        HGSDK.RegisterLog("{\"serverId\":\"s1\"}");
        assertTrue(Host.logged("HGSDK", "RegisterLog e:"));

        HGSDK.RegisterLog("{\"roleName\":\"Hero\",\"serverName\":\"Asia-1\"}");
        HGSDK.LevelUpLog("{\"roleLevel\":\"7\"}");
        HGSDK.Pay(PayTest.PAY_JSON);
        // Purchases are off for tests by default, so the order is sent and the payment then ends
        // in payCancel.
        Host.await("order", () -> Host.logged("HGSDKProxy", "payCancel"));
        // reduce keeps the second of each pair, so it yields the last recorded orderPay request.
        java.util.Map<String, String> order = hotgame.stubs.StandInServer.requests("/quickgame/orderPay")
                .stream().reduce((first, second) -> second).get();
        assertEquals("Hero", order.get("roleName"));
        assertEquals("Asia-1", order.get("serverName"));
        assertEquals("7", order.get("roleLevel"));
    }

    @Test
    public void destroyLetsGoOfTheService() throws Exception {
        startGame();
        controller.pause().stop().destroy();
        // Destroying the activity must leave exactly one unbound service connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
