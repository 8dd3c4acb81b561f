/*
 * Checks FTSDKUtils' purchase counters, stay tracking, per-user store of unverified purchases and
 * device facts directly, without starting the game. collectPayCount keeps its counts in
 * uu_sdk_colect and reports milestone events, which events counts from the AppsflyerCollect log.
 * Each test gets a fresh Robolectric application, so the preferences start empty.
 */
package com.ft.android.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FTSDKUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static long events(String name) {
        // Matching the name plus a space keeps an event from being counted under another whose
        // name merely starts the same way.
        return ShadowLog.getLogsForTag("AppsflyerCollect").stream().filter(log -> log.msg.startsWith(name + " ")).count();
    }

    private SharedPreferences counters() {
        return app.getSharedPreferences("uu_sdk_colect", 0);
    }

    private void pay(String amount) {
        // A minimal purchase carrying only productId and amount, passed as a JSON string.
        FTSDKUtils.collectPayCount(app, "{\"productId\":\"gem\",\"amount\":\"" + amount + "\"}");
    }

    @Test
    public void firstPurchaseIsCollectedOnlyOnce() {
        pay("1");
        pay("1");
        // Both purchases are counted, but only the first brings a firstPurchase event.
        assertEquals(1, events("firstPurchase"));
        assertTrue(counters().getBoolean("firstPurchase", false));
        assertEquals(2, counters().getInt("payTimes", 0));
    }

    @Test
    public void seventhPurchaseAloneCountsAsMultiplePurchases() {
        // Six purchases bring no Multiple_purchases event; the seventh brings one and the eighth
        // adds none.
        for (int i = 0; i < 6; i++) {
            pay("1");
        }
        assertEquals(0, events("Multiple_purchases"));
        pay("1");
        pay("1");
        assertEquals(1, events("Multiple_purchases"));
    }

    @Test
    public void over100IsCollectedOnceWithTheRunningTotal() {
        // The total is cumulative: 60 stays under 100, adding 50 makes 110 and reports that
        // amount, and the later 10 (total 120) reports nothing more.
        pay("60");
        assertEquals(0, events("Pay_more_than_$100"));
        pay("50");
        pay("10");
        assertEquals(1, events("Pay_more_than_$100"));
        assertTrue(ShadowLog.getLogsForTag("AppsflyerCollect").stream()
                .anyMatch(log -> log.msg.startsWith("Pay_more_than_$100 ") && log.msg.contains("amount=110.0")));
        assertTrue(counters().getBoolean("pay_$100", false));
    }

    @Test
    public void game210CollectsSilverThenGoldenCard() {
        // The first purchase (3) brings nothing; the second (total 4) brings silver_card; the
        // third (total 12) brings Golden_card.
        pay("3");
        assertEquals(0, events("silver_card"));
        pay("1");
        assertEquals(1, events("silver_card"));
        assertEquals(0, events("Golden_card"));
        pay("8");
        assertEquals(1, events("Golden_card"));
    }

    @Test
    public void purchaseWithoutAmountSavesNothing() {
        // Without an amount nothing is stored: payTimes stays 0 and firstPurchase stays unset.
        FTSDKUtils.collectPayCount(app, "{\"productId\":\"gem\"}");
        assertEquals(0, counters().getInt("payTimes", 0));
        assertFalse(counters().getBoolean("firstPurchase", false));
    }

    @Test
    public void secondDayLoginMarksTheSecondDayStay() {
        // The first call stores today as first_stay in uusdk_collect; backdating it by one day
        // makes the next call a second-day stay.
        FTSDKUtils.stayCollect(app);
        SharedPreferences stay = app.getSharedPreferences("uusdk_collect", 0);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new Date(System.currentTimeMillis()));
        assertEquals(today, stay.getString("first_stay", ""));
        assertEquals("", stay.getString("second_stay", ""));

        stay.edit().putString("first_stay", day.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000))).commit();
        FTSDKUtils.stayCollect(app);
        assertEquals(today, stay.getString("second_stay", ""));
        assertEquals("", stay.getString("third_stay", ""));
        assertEquals(1, events("second_stay"));
    }

    @Test
    public void unverifiedPurchasesAreKeptPerUserUntilDeleted() throws Exception {
        // game_gem is mapped to the store id play_gem, and pending purchases are saved under two
        // users.
        FTSDKUtils.setProductKey(app, "game_gem", "play_gem");
        FTSDKUtils.saveHistoryProduct(app, "u1", "play_gem", "order-1");
        FTSDKUtils.saveHistoryProduct(app, "u2", "play_gem", "order-2");
        assertEquals("game_gem", FTSDKUtils.getGameProductId(app, "play_gem"));
        assertEquals(Collections.singletonList("game_gem"), FTSDKUtils.findHistoryProducts(app, "u1"));
        assertEquals(Collections.singletonList("game_gem"), FTSDKUtils.findHistoryProducts(app, "u2"));
        assertTrue(FTSDKUtils.findHistoryProducts(app, "u3").isEmpty());

        // Deleting for u1 clears only u1's list, leaving u2's list and the id mapping in place.
        FTSDKUtils.deleteProduct(app, "game_gem", "u1");
        assertTrue(FTSDKUtils.findHistoryProducts(app, "u1").isEmpty());
        assertEquals(Collections.singletonList("game_gem"), FTSDKUtils.findHistoryProducts(app, "u2"));
        assertEquals("game_gem", FTSDKUtils.getGameProductId(app, "play_gem"));
        // The preferences file on disk must hold u1products as an empty set.
        try (FileInputStream disk = new FileInputStream(new File(app.getDataDir(), "shared_prefs/uu_sdk_products.xml"))) {
            assertEquals(Collections.emptySet(), XmlUtils.readMapXml(disk).get("u1products"));
        }
    }

    @Test
    public void deviceAndAppFactsComeFromTheInstallation() throws Exception {
        // The device id is stable across calls and equals the contents of the INSTALLATION file.
        String id = FTSDKUtils.getDeviceID(app);
        assertEquals(id, FTSDKUtils.getDeviceID(app));
        assertEquals(id, new String(Files.readAllBytes(new File(app.getFilesDir(), "INSTALLATION").toPath())));

        // Before anything is saved, the IP info reports country us; a saved string is then
        // returned verbatim.
        assertEquals("us", new JSONObject(FTSDKUtils.getIPInfo(app)).getString("country"));
        FTSDKUtils.saveIPInfo(app, "{\"country\":\"tw\"}");
        assertEquals("{\"country\":\"tw\"}", FTSDKUtils.getIPInfo(app));
    }
}
