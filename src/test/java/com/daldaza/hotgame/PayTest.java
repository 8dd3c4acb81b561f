package com.daldaza.hotgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.ft.android.sdk.billing.GooglePlayBilling;
import com.hotgame.myconst.AppTest;
import com.hotgame.myconst.Host;

import hotgame.stubs.StandInServer;

import org.junit.Test;

public class PayTest extends AppTest {
    /**
     * Shared with GameStartTest; gameId 210 and amount 0.99 feed the purchase counters.
     */
    static final String PAY_JSON = "{\"serverId\":\"s1\",\"gameId\":\"210\",\"userId\":\"u1\",\"productId\":\"gem_60\","
            + "\"gameCustomInfo\":\"game-order-1\",\"amount\":\"0.99\",\"diamondAmount\":\"60\","
            + "\"sdkProductDes\":\"60 gems\",\"sdkProductName\":\"Gems\",\"ext\":\"x\"}";

    @Test
    public void unpaidPurchaseEndsInPayCancel() throws Exception {
        startGame();
        HGSDK.JSReady();
        // Requests already made are counted first, so the check below sees only whether this
        // payment added a verification.
        int verifications = StandInServer.requests("/quickgame/verifyGooglePlay").size();
        HGSDK.Pay(PAY_JSON);
        Host.await("payCancel", () -> Host.logged("HGSDKProxy", "payCancel"));
        assertTrue(Host.pageCalls().stream().noneMatch(call -> call.startsWith("HotGame_HGSDK_Android_PaySuccess")));
        assertEquals(verifications, StandInServer.requests("/quickgame/verifyGooglePlay").size());
    }

    @Test
    public void paidPurchaseIsVerifiedCountedAndReachesThePage() throws Exception {
        startGame();
        HGSDK.JSReady();
        GooglePlayBilling.allowPurchasesForTest(true);
        HGSDK.Pay(PAY_JSON);
        // The success call must hand the page its own order JSON back unchanged.
        assertEquals("HotGame_HGSDK_Android_PaySuccess(" + PAY_JSON + ")", awaitPageCall("HotGame_HGSDK_Android_PaySuccess("));
        // One paid purchase of 0.99 gives payTimes 1, payAmount 0.99 and the firstPurchase flag.
        SharedPreferences counters = app.getSharedPreferences("uu_sdk_colect", 0);
        assertEquals(1, counters.getInt("payTimes", 0));
        assertEquals(0.99f, counters.getFloat("payAmount", 0f), 0.001f);
        assertTrue(counters.getBoolean("firstPurchase", false));
    }

    @Test
    public void payWithoutAmountIsLogged() throws Exception {
        startGame();
        // With amount removed, the org.json error text is logged under HGSDK.
        HGSDK.Pay(PAY_JSON.replace("\"amount\":\"0.99\",", ""));
        assertTrue(Host.logged("HGSDK", "No value for amount"));
    }

    @Test
    public void refusedOrderEndsInPayFail() throws Exception {
        startGame();
        HGSDK.Pay(PAY_JSON.replace("\"gameCustomInfo\":\"game-order-1\"", "\"gameCustomInfo\":\"\""));
        Host.await("payFail", () -> Host.logged("HGSDKProxy", "missing productOrderNo"));
    }
}
