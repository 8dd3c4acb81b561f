/*
 * Tests QuickGameSdkService through the binders it returns when bound and watches its results as
 * broadcasts. The @Before receiver stores each broadcast's action, EXTRA_SUCCESS flag and
 * EXTRA_DATA string in results, in arrival order, and awaitResult waits for one and checks that
 * the first entry has the expected action. Binding without an action yields a PaymentBinder;
 * ACTION_BIND_FACEBOOK yields a FacebookBinder. Tests that need a signed-in user call signIn
 * before the binder call, and server-side effects are counted at the StandInServer.
 */
package com.zalvitec.android.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.hotgame.myconst.AppTest;
import com.hotgame.myconst.Host;
import com.zalvitec.android.sdk.R;
import com.zalvitec.android.sdk.bean.QGOrderInfo;
import com.zalvitec.android.sdk.bean.QGRoleInfo;
import com.zalvitec.android.sdk.bean.QGUserData;
import com.zalvitec.android.sdk.service.binder.FacebookBinder;
import com.zalvitec.android.sdk.service.binder.PaymentBinder;

import hotgame.stubs.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class QuickGameServiceTest extends AppTest {
    /**
     * Prefix of every action the receiver listens for; tests name the actions without it.
     */
    private static final String SDK = "com.quickgame.android.sdk.";
    private static final String VERIFY = "/quickgame/verifyGooglePlay";
    /**
     * One entry per broadcast: action, success flag and data string. JUnit creates a new instance
     * for each test, so the list starts empty in each test.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"PAY_ORDER", "VERIFY_GOOGLE_PLAY", "VERIFY_GOOGLE_PLAY_ON_START", "FB_SHARE_EVENT",
                "FB_ACT_INIT", "FB_LIKE_EVENT", "FB_INVITE_EVENT", "FB_USER_CLAIM_EVENT"}) {
            filter.addAction(SDK + action);
        }
        // Registered with RECEIVER_NOT_EXPORTED, so only broadcasts from inside the app arrive; a
        // missing success extra reads as false.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(new Object[]{intent.getAction(), intent.getBooleanExtra(QuickGameSdkService.EXTRA_SUCCESS, false),
                        intent.getStringExtra(QuickGameSdkService.EXTRA_DATA)});
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private IBinder bind(String action) throws Exception {
        IBinder[] bound = new IBinder[1];
        // BIND_AUTO_CREATE creates the service if needed; the binder goes into a one-element array
        // because the anonymous class cannot assign a local, and Host.await polls until it is set.
        app.bindService(new Intent(app, QuickGameSdkService.class).setAction(action), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Host.await("bind", () -> bound[0] != null);
        return bound[0];
    }

    private PaymentBinder payment() throws Exception {
        // A null action selects the payment binder; the cast throws ClassCastException if the
        // service returns another binder type.
        return (PaymentBinder) bind(null);
    }

    private FacebookBinder facebook() throws Exception {
        return (FacebookBinder) bind(QuickGameSdkService.ACTION_BIND_FACEBOOK);
    }

    private static void signIn() {
        // Puts user uid1 with token tok into the shared SdkHolder so that calls requiring a
        // signed-in user go ahead.
        SdkHolder.getInstance().getUserManager().setUserData(new QGUserData("uid1", "tok"));
    }

    private Object[] awaitResult(String action) throws Exception {
        // Checks only the first broadcast, so an unexpected earlier broadcast fails the test
        // instead of being skipped.
        Host.await(action, () -> !results.isEmpty());
        assertEquals(SDK + action, results.get(0)[0]);
        return results.get(0);
    }

    private Object[] payAndAwait(QGOrderInfo order) throws Exception {
        payment().payOrder(order, new QGRoleInfo());
        return awaitResult("PAY_ORDER");
    }

    private String connectError() {
        return app.getString(R.string.qg_err_connect_service);
    }

    @Test
    public void payOrderSetsServerOrderNo() throws Exception {
        signIn();
        QGOrderInfo order = new QGOrderInfo("gem_60", "60 gems", "p-1", "x", "0.99");
        Object[] result = payAndAwait(order);
        assertTrue((Boolean) result[1]);
        // On success the data is the server's JSON reply, and the test expects its data.orderNo to
        // have been stored on the same order object.
        String orderNo = new JSONObject((String) result[2]).getJSONObject("data").getString("orderNo");
        assertEquals(orderNo, order.getQkOrderNo());
    }

    @Test
    public void payOrderWithoutUserFails() throws Exception {
        // Without signIn the call is expected to fail with the connect-error string as data.
        Object[] result = payAndAwait(new QGOrderInfo("gem_60", "60 gems", "p-1", "x", "0.99"));
        assertFalse((Boolean) result[1]);
        assertEquals(connectError(), result[2]);
    }

    @Test
    public void refusedOrderBroadcastsServerMessage() throws Exception {
        signIn();
        // A null first argument makes the server refuse, and the refusal text is expected to be
        // broadcast unchanged.
        Object[] result = payAndAwait(new QGOrderInfo(null, "60 gems", "p-1", "x", "0.99"));
        assertFalse((Boolean) result[1]);
        assertEquals("missing goodsId", result[2]);
    }

    @Test
    public void refusedVerificationIsRetriedOnceThenFails() throws Exception {
        signIn();
        int before = StandInServer.requests(VERIFY).size();
        // not-json is refused; the test expects two requests at the verify endpoint (the first and
        // one retry) but one broadcast, checked after sleeping and idling so a late second
        // broadcast would show.
        payment().verifyGooglePlay("not-json", "sig", "QG1");
        Object[] result = awaitResult("VERIFY_GOOGLE_PLAY");
        Thread.sleep(500);
        Host.idleFor(500);
        assertFalse((Boolean) result[1]);
        assertEquals(1, results.size());
        assertEquals(before + 2, StandInServer.requests(VERIFY).size());
    }

    @Test
    public void failedHistoryOrderIsBroadcastAndTracked() throws Exception {
        signIn();
        // Expected to fail, to broadcast under VERIFY_GOOGLE_PLAY_ON_START, and to log a
        // VerifyHistoryOrderFailBeforePay event under AppsflyerCollect carrying the Google order
        // id.
        payment().verifyGooglePlayHistoryOrder("{\"orderId\":\"GPA.1234\"}", "sig", null);
        assertFalse((Boolean) awaitResult("VERIFY_GOOGLE_PLAY_ON_START")[1]);
        Host.await("event", () -> ShadowLog.getLogsForTag("AppsflyerCollect").stream().anyMatch(log ->
                log.msg.startsWith("VerifyHistoryOrderFailBeforePay") && log.msg.contains("googleOrderId=GPA.1234")));
    }

    @Test
    public void facebookCallsBroadcastServerRecords() throws Exception {
        signIn();
        FacebookBinder binder = facebook();
        // Each row pairs a broadcast action with the binder method that should trigger it.
        String[][] calls = {{"FB_SHARE_EVENT", "fbShareEvent"}, {"FB_ACT_INIT", "fbActInit"}, {"FB_LIKE_EVENT", "fbLikeEvent"},
                {"FB_INVITE_EVENT", "fbInviteEvent"}, {"FB_USER_CLAIM_EVENT", "fbUserClaimEvent"}};
        for (String[] call : calls) {
            // Cleared before each call so awaitResult sees that call's broadcast, not the previous
            // one.
            results.clear();
            switch (call[1]) {
                case "fbShareEvent" -> binder.fbShareEvent("s1", "r1", "http://fb", "1");
                case "fbActInit" -> binder.fbActInit("s1", "r1");
                case "fbLikeEvent" -> binder.fbLikeEvent("s1", "r1", "like", "http://fb");
                case "fbInviteEvent" -> binder.fbInviteEvent("s1", "r1", "3");
                default -> binder.fbUserClaimEvent("s1", "r1", "a1", "1");
            }
            Object[] result = awaitResult(call[0]);
            assertTrue(call[1], (Boolean) result[1]);
            // The data is expected to be a JSON array whose first record's action equals the
            // method name.
            assertEquals(call[1], new JSONArray((String) result[2]).getJSONObject(0).getString("action"));
        }
    }

    @Test
    public void facebookCallWithoutUserFails() throws Exception {
        facebook().fbActInit("s1", "r1");
        Object[] result = awaitResult("FB_ACT_INIT");
        assertFalse((Boolean) result[1]);
        JSONObject error = new JSONObject((String) result[2]);
        // Without a user the Facebook call is expected to fail with error JSON whose id is 0.
        assertEquals(0, error.getInt("id"));
        assertEquals("", error.getString("message"));
    }

    @Test
    public void errorWithoutIdGetsDefaultMessage() throws Exception {
        // notifyError is called directly with an error that has a message but no id; the broadcast
        // is expected to carry the default connect-error string, not x.
        PaymentBinder.notifyError(payment(), SDK + "PAY_ORDER", new JSONObject("{\"error\":{\"message\":\"x\"}}"));
        Object[] result = awaitResult("PAY_ORDER");
        assertFalse((Boolean) result[1]);
        assertEquals(connectError(), result[2]);
    }
}
