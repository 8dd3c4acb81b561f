/*
 * Starts the app under Robolectric and lets a person play the page from standard input: main runs
 * this one test through JUnit, and the test reads commands until input ends. Output has two
 * sources. Robolectric's log stream is replaced by a filter that prints only the tags in SHOWN.
 * pump runs the main looper for a while and prints newly started activities, splash visibility
 * changes and newly shown dialogs. The last dialog seen is kept in dialog, which is the one a
 * "dialog" command clicks.
 */
package com.hotgame.myconst;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.daldaza.hotgame.Loading;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in Robolectric with the host's part done, then plays the page: each input line is
 * a call the page makes through the launcher's JavaScript interface HGSDK, "Name" or "Name {json}",
 * or "dialog positive|negative" to answer an open dialog,
 * or "wait SECONDS". It prints each call the page receives ("page <-"), the SDK's log lines, the
 * activities the app starts and the dialogs it shows.
 * Launch options: -Dlaunch.link=URI (the app opened by an invite link),
 * -Dlaunch.fbrequest=ID (the app opened from a Facebook game request).
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    /**
     * Fits the log line form level letter, slash, tag; \b requires the tag to end right after one
     * of the listed names, so longer tags that merely start with one are not shown.
     */
    private static final String SHOWN = "^./(HGPage|HGSDKProxy|HGSDK|HGSDKLOG|ft_platform|QGPaymentBinder|AppsflyerCollect|uu_invite_friend)\\b.*";
    private AlertDialog dialog;
    /**
     * -1 matches no View visibility, so the first pump always reports the splash state.
     */
    private int splash = -1;

    public static void main(String[] args) {
        // Set before JUnit builds the Robolectric runner, which reads it then.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartRun.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit code is 0 only when the run succeeded.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        final PrintStream out = System.out;
        final PrintStream console = System.out;
        // Lines that match SHOWN are printed; page calls are shown as "page <-" once their
        // 10-character "I/HGPage: " prefix is cut.
        ShadowLog.stream = new PrintStream(console) {
            @Override
            public void println(String line) {
                if (line.matches(SHOWN)) {
                    console.println(line.startsWith("I/HGPage: ") ? "page <- " + line.substring(10) : line);
                }
            }
        };
        // what the application logged while it started, before this stream was set
        ShadowLog.getLogs().stream().filter(log -> log.tag.matches("AppsflyerCollect|FirebaseCollect|FacebookCollect"))
                .forEach(log -> out.println("app start: " + log.tag + ": " + log.msg));
        // Prepared before the activity is built, so the service and its bind answers already exist
        // when the activity binds.
        Host.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
        // Two seconds let the automatic login and splash happen before the status line is printed.
        pump(2000);
        out.println("started " + activity.getClass().getName() + "; splash overlay "
                + (Loading.getInstance().mLayoutSplash.isAttachedToWindow() ? "attached" : "missing")
                + " with " + Loading.getInstance().mLayoutSplash.getChildCount() + " views");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reads commands until end of input; blank lines are skipped.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            out.println("> " + line);
            // Splitting into at most two parts keeps a JSON argument containing spaces whole.
            String[] parts = line.split("\\s+", 2);
            try {
                if (parts[0].equals("wait")) {
                    // Seconds may be fractional, and continue skips the usual pump after a
                    // command.
                    pump((long) (Double.parseDouble(parts[1]) * 1000));
                    continue;
                } else if (parts[0].equals("dialog")) {
                    // Anything other than "positive" clicks the negative button; errors such as a
                    // missing argument or no dialog yet shown are printed and the loop goes on.
                    dialog.getButton(parts[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                } else {
                    call(out, Host.page(activity), parts[0], parts.length > 1 ? parts[1] : null);
                }
            } catch (Exception e) {
                out.println("error: " + e);
            }
            // Each command is followed by 1.5 s of running, so its effects are printed before the
            // next one.
            pump(1500);
        }
        // A last second of running catches output from the final command.
        pump(1000);
    }

    private static Intent launchIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MainActivity.class);
        // With launch.link set, the app is opened as a VIEW of that URI, as an invite link would
        // open it.
        if (System.getProperty("launch.link") != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("launch.link")));
        }
        if (System.getProperty("launch.fbrequest") != null) {
            // The request id goes into an app-link JSON target_url, which is wrapped as the
            // al_applink_data query parameter of the extra_launch_uri extra.
            String appLink = new JSONObject().put("target_url", "https://apps.facebook.com/hotgame/?request_ids="
                    + System.getProperty("launch.fbrequest")).toString();
            intent.putExtra("extra_launch_uri", new Uri.Builder().scheme("https").authority("fb.launch")
                    .appendQueryParameter("al_applink_data", appLink).build().toString());
        }
        return intent;
    }

    private static void call(PrintStream out, Object page, String name, String json) throws Exception {
        // The first public method with a matching name and argument count that carries
        // @JavascriptInterface is called, so only calls the page itself could make are reachable.
        for (Method method : page.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == (json == null ? 0 : 1)
                    && method.isAnnotationPresent(JavascriptInterface.class)) {
                Object result = json == null ? method.invoke(page) : method.invoke(page, json);
                // Results of calls that return a value are printed.
                if (method.getReturnType() != void.class) {
                    out.println(name + " -> " + result);
                }
                return;
            }
        }
        // Reached when no exposed method matched the name and argument count.
        out.println("no such page call: " + name + (json == null ? "()" : "(json)"));
    }

    /** Runs the app for a while and reports the activities it started and the dialogs it showed. */
    private void pump(long millis) throws InterruptedException {
        // Runs by wall clock; each pass runs what is due on the main looper, then reports what
        // changed.
        long end = System.currentTimeMillis() + millis;
        Application app = RuntimeEnvironment.getApplication();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every activity started since the last pass.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("activity started: " + describe(started));
            }
            // Printed only when the visibility changes; any value other than VISIBLE is reported
            // as INVISIBLE.
            if (Loading.getInstance().mLayoutSplash.getVisibility() != splash) {
                splash = Loading.getInstance().mLayoutSplash.getVisibility();
                System.out.println("splash overlay " + (splash == View.VISIBLE ? "VISIBLE" : "INVISIBLE"));
            }
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog is reported once, when first seen showing, and becomes the target of later
            // "dialog" commands.
            if (latest != null && latest != dialog && latest.isShowing()) {
                dialog = latest;
                System.out.println("dialog shown: " + shadowOf(latest).getTitle() + " [positive: "
                        + latest.getButton(DialogInterface.BUTTON_POSITIVE).getText() + ", negative: "
                        + latest.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
            }
            Thread.sleep(20);
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        // A chooser's wrapped intent is described inside it, through the same method.
        Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (target != null) {
            text.append(" chooser for ").append(describe(target));
        }
        if (intent.getComponent() != null) {
            text.append(" component=").append(intent.getComponent().getClassName());
        }
        if (intent.getPackage() != null) {
            text.append(" package=").append(intent.getPackage());
        }
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            // Newlines are replaced so each started activity stays on one output line.
            text.append(" text=").append(intent.getStringExtra(Intent.EXTRA_TEXT).replace('\n', ' '));
        }
        Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream != null) {
            text.append(" stream=").append(stream);
        }
        return text.toString();
    }
}
