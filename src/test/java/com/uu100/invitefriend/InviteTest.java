/*
 * Drives the invite-friend flow through the HGSDK entry points against the StandInServer, checking
 * what reaches the server, what the page is called with and which intents are started. Tests that
 * share an invite link first call loginWithLink, which waits for a new create request and then for
 * the log line saying the short link was built, so Share must come after it. Launch intents that
 * carry an invite code or Facebook app-link data go to startGame before JSReady and LoginLog, and
 * the tests expect the code to be submitted once LoginLog supplies the server, user and role ids.
 * Tests that stop the server restart it in a finally block, so later tests still reach it.
 */
package com.uu100.invitefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.daldaza.hotgame.HGSDK;
import com.ft.android.sdk.utils.FTSDKUtils;
import com.hotgame.myconst.AppTest;
import com.hotgame.myconst.Host;
import com.hotgame.myconst.MainActivity;
import com.uu100.invitefriend.request.RequestUtils;
import com.uu100.invitefriend.util.InviteUtils;

import hotgame.stubs.StandInServer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.Collections;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class InviteTest extends AppTest {
    /**
     * Login payload used by most tests; its s1, u1 and r1 ids match the serverId, userId and
     * roleId the tests send to the server or expect back.
     */
    private static final String LOGIN = "{\"uid\":\"u1\",\"serverId\":\"s1\",\"roleId\":\"r1\"}";

    private static boolean received(String path, String inviteCode) {
        // Scans every form recorded for the path, so requests left by earlier tests count too; the
        // codes unique to each test (req-1, req-9, req-5) keep these checks apart.
        return StandInServer.requests(path).stream().anyMatch(form -> inviteCode.equals(form.get("inviteCode")));
    }

    /** JSReady and LoginLog, then waits until the create request is answered and the short link built. */
    private void loginWithLink() throws Exception {
        // Baseline count, so the wait below needs a new create request rather than one left over
        // from an earlier test.
        int creates = StandInServer.requests("/uuwidget/invite/create").size();
        HGSDK.JSReady();
        HGSDK.LoginLog(LOGIN);
        Host.await("create", () -> StandInServer.requests("/uuwidget/invite/create").size() > creates);
        // The create reply alone is not enough, because Share needs the short link, which this log
        // line reports only after it is built.
        Host.await("invite link", () -> Host.logged("uu_invite_friend", "createLink mInvitationUrl:"));
    }

    /** The text that Share of the given type hands to the chooser's target, after checking the target. */
    private String sharedText(int type, String packageName) {
        HGSDK.Share("{\"type\":" + type + "}");
        // getNextStartedActivity removes the intent from the shadow's queue, so each call of this
        // helper consumes exactly one started activity.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, target.getAction());
        // A null packageName (system share, type 5) checks that no app is targeted.
        assertEquals(packageName, target.getPackage());
        return target.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Builds an intent shaped like a Facebook app-link launch: an extra_launch_uri whose
     * al_applink_data is URL-encoded JSON holding target_url; callers set the class when the
     * intent must start the game.
     */
    private static Intent facebookLaunch(String targetUrl) throws Exception {
        String data = new JSONObject().put("target_url", targetUrl).toString();
        return new Intent().putExtra("extra_launch_uri", "https://fb.example/launch?al_applink_data=" + Uri.encode(data));
    }

    @Test
    public void systemShareCarriesPreContentAndInviteLink() throws Exception {
        startGame();
        loginWithLink();
        String text = sharedText(5, null);
        // The text is expected to be the pre-content string, a newline, then a link that starts
        // with invite_uriprefix and a slash; the second check splits at the first newline, so it
        // holds only while the pre-content has no newline.
        assertTrue(text, text.startsWith(app.getString(R.string.invite_pre_content) + "\n"));
        assertTrue(text, text.substring(text.indexOf('\n') + 1).startsWith(app.getString(R.string.invite_uriprefix) + "/"));
    }

    @Test
    public void twitterAndLineShareTargetTheirAppsWithTheSameLink() throws Exception {
        startGame();
        loginWithLink();
        // Types 3 and 4 go to the Twitter and LINE apps; both run after one login, so the test
        // expects identical text, link included.
        String twitter = sharedText(3, "com.twitter.android");
        String line = sharedText(4, "jp.naver.line.android");
        assertTrue(twitter, twitter.contains(app.getString(R.string.invite_uriprefix) + "/"));
        assertEquals(twitter, line);
    }

    @Test
    public void inviteLinkLaunchSubmitsTheCodeAndTellsThePage() throws Exception {
        // Creates a real code first by posting straight to the create endpoint under the
        // SDK_INVITE property with user u1's ids; the reply's message field holds the code.
        String create = FTSDKUtils.getPropertiesParameter(app, "SDK_INVITE") + "uuwidget/invite/create";
        FormBody form = new FormBody.Builder().add("gameId", "210").add("serverId", "s1")
                .add("userId", "u1").add("roleId", "r1").build();
        String code;
        try (Response reply = new OkHttpClient().newCall(new Request.Builder().url(create).post(form).build()).execute()) {
            code = new JSONObject(reply.body().string()).getString("message");
        }
        // The game starts from the invite link as a VIEW intent aimed at MainActivity, and a
        // second user, u2/r2, then logs in to redeem u1's code.
        startGame(new Intent(Intent.ACTION_VIEW, Uri.parse("https://invite.hotgame.example/invite?inviteCode=" + code))
                .setClass(app, MainActivity.class));
        HGSDK.JSReady();
        Host.idleFor(100);
        HGSDK.LoginLog("{\"uid\":\"u2\",\"serverId\":\"s1\",\"roleId\":\"r2\"}");
        // The callback's argument is a quoted JSON string; the test expects returnCode 000 and
        // exactly the code created above.
        String call = awaitPageCall("HotGame_HGSDK_Android_InviteCallback(");
        JSONObject reply = quotedJsonArgument(call);
        assertEquals("000", reply.getString("returnCode"));
        assertEquals(code, reply.getString("inviteCode"));
        // Sleeping and idling again gives any second submission time to reach the page before the
        // test requires exactly one InviteCallback call.
        Thread.sleep(500);
        Host.idleFor(100);
        assertEquals(1, Host.pageCalls().stream().filter(page -> page.startsWith("HotGame_HGSDK_Android_InviteCallback(")).count());
    }

    @Test
    public void inviteCodeSubmitFailureTellsTheCallback() throws Exception {
        startGame(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.invite_url) + "ABC"))
                .setClass(app, MainActivity.class));
        HGSDK.JSReady();
        Host.idleFor(100);
        // Stopping the server before LoginLog makes the submission fail; the finally restarts it
        // even when the await times out.
        StandInServer.stop();
        try {
            HGSDK.LoginLog(LOGIN);
            Host.await("invite failure", () -> Host.logged("HGSDKProxy", "Invite_onFail"));
        } finally {
            StandInServer.start(app);
        }
    }

    @Test
    public void inviteLinkOpensTheLauncherAlone() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.invite_url) + "ABC"));
        // Resolves the invite link the way the package manager would and requires MainActivity to
        // be the only activity that answers it.
        assertEquals(Collections.singletonList(MainActivity.class.getName()), app.getPackageManager()
                .queryIntentActivities(view, 0).stream().map(info -> info.activityInfo.name).collect(Collectors.toList()));
    }

    @Test
    public void facebookRequestLaunchSubmitsTheFirstRequestId() throws Exception {
        // request_ids lists two ids; only the first, req-1, is expected at the facebook endpoint.
        startGame(facebookLaunch("https://apps.facebook.com/x/?request_ids=req-1,req-2").setClass(app, MainActivity.class));
        HGSDK.JSReady();
        HGSDK.LoginLog(LOGIN);
        Host.await("facebook req-1", () -> received("/uuwidget/invite/facebook", "req-1"));
    }

    @Test
    public void targetUrlWithoutRequestIdsSubmitsNothing() throws Exception {
        // Runs InviteUtils directly, without starting the game: a target_url without request_ids
        // must leave the facebook request count unchanged, and the idle, sleep, idle sequence
        // gives a background request and its main-thread follow-up time to show up first.
        int before = StandInServer.requests("/uuwidget/invite/facebook").size();
        InviteUtils.getInstance().queryRequestId(facebookLaunch("https://apps.facebook.com/x/?fb_source=notification"));
        InviteUtils.getInstance().submitInviteCode(app, "s1", "u1", "r1");
        Host.idleFor(100);
        Thread.sleep(500);
        Host.idleFor(100);
        assertEquals(before, StandInServer.requests("/uuwidget/invite/facebook").size());
    }

    @Test
    public void facebookGameRequestResultIsRecordedAndReported() throws Exception {
        startGame();
        HGSDK.JSReady();
        HGSDK.LoginLog(LOGIN);
        // Type 2 is expected to open FacebookActivity for result under FB_SHARE_REQUEST_CODE.
        HGSDK.Share("{\"type\":2}");
        Host.idleFor(100);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        assertEquals(InviteUtils.FB_SHARE_REQUEST_CODE, started.requestCode);
        // The reply echoes the action_id and protocol version of the started call so it lines up
        // with that call; its result args carry request id req-9 and one recipient.
        Bundle bridge = new Bundle();
        bridge.putString("action_id", started.intent.getBundleExtra("com.facebook.platform.protocol.BRIDGE_ARGS").getString("action_id"));
        Bundle results = new Bundle();
        results.putString("request", "req-9");
        results.putString("to[0]", "friend-1");
        Intent data = new Intent()
                .putExtra("com.facebook.platform.protocol.PROTOCOL_VERSION",
                        started.intent.getIntExtra("com.facebook.platform.protocol.PROTOCOL_VERSION", 0))
                .putExtra("com.facebook.platform.protocol.BRIDGE_ARGS", bridge)
                .putExtra("com.facebook.platform.protocol.RESULT_ARGS", results);
        // The result reaches the SDK only through HGSDK.onActivityResult, after which a success
        // log and a record request carrying req-9 are expected.
        HGSDK.onActivityResult(InviteUtils.FB_SHARE_REQUEST_CODE, Activity.RESULT_OK, data);
        Host.await("share success", () -> Host.logged("HGSDKProxy", "share success"));
        Host.await("record req-9", () -> received("/uuwidget/invite/record", "req-9"));
    }

    @Test
    public void recordInviteCodeRetriesAfterServerFailure() throws Exception {
        StandInServer.stop();
        try {
            // Called with the server down; once the failure is logged the server comes back, and
            // 2100 ms of looper time lets a delayed retry send the same req-5.
            RequestUtils.recordInviteCode(app, "s1", "u1", "r1", "req-5");
            Host.await("failure", () -> Host.logged("uu_invite_friend", "recordInviteCode onFailure"));
            StandInServer.start(app);
            Host.idleFor(2100);
            Host.await("record req-5", () -> received("/uuwidget/invite/record", "req-5"));
        } finally {
            // Covers a failure before the restart above.
            StandInServer.start(app);
        }
    }
}
