/*
 * Tests the screenshot-sharing entry points of ExternalScreenShotInstance and the
 * ScreenShareDialogActivity they open. The listener appends success, cancel or fail to calls, so
 * each test can compare the exact sequence of outcomes. With UI the shot or image is saved as a
 * JPEG under files/gamescreen and the dialog is started on that path. Without UI a chooser is
 * started for result with request code 1002, and its outcome arrives later through
 * HGSDK.onActivityResult. Shared images are expected as content URIs under the fileprovider
 * authority in PROVIDER.
 */
package screenshot.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.daldaza.hotgame.HGSDK;
import com.hotgame.myconst.AppTest;
import com.uu.screenshot.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import screenshot.ui.ScreenShareDialogActivity;

public class ScreenShotTest extends AppTest {
    /**
     * Authority root of the app's FileProvider; the tests expect gamescreen and
     * external_gamescreen as the path segments that follow it.
     */
    private static final String PROVIDER = "content://com.daldaza.hotgame.fileprovider/";
    private final List<String> calls = new ArrayList<>();
    /**
     * Records only which outcome arrived; the extras given to success and fail are ignored.
     */
    private final ScreenShareListener listener = new ScreenShareListener() {
        public void shareSuccess(String extra) { calls.add("success"); }
        public void shareCancel() { calls.add("cancel"); }
        public void shareFail(String extra) { calls.add("fail"); }
    };

    private static String pngDataUri() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG, so the base64 paths have to decode it and, by the checks below, re-encode it
        // as JPEG.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    /** A JPEG the game saved earlier under files/gamescreen. */
    private static File savedImage(Activity game) throws Exception {
        // Written straight into files/gamescreen, the directory the provider is expected to map,
        // so sharing by path can use it.
        File file = new File(game.getFilesDir(), "gamescreen/shot.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The started intent opens the dialog on a JPEG saved under files/gamescreen. */
    private static void assertDialogOnSavedJpeg(Activity game, Intent started) throws Exception {
        assertEquals(ScreenShareDialogActivity.class.getName(), started.getComponent().getClassName());
        File image = new File(started.getStringExtra(ScreenShareDialogActivity.SCREEN_PIC_KEY));
        assertEquals(new File(game.getFilesDir(), "gamescreen"), image.getParentFile());
        // Only the first two bytes are compared: FF D8 is the JPEG start-of-image marker, which
        // shows the save re-encoded to JPEG whatever the input format was.
        byte[] head = Arrays.copyOf(Files.readAllBytes(image.toPath()), 2);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
    }

    private static Intent target(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The sender the chooser reports a picked target to; SDK 35 files it under the chooser-result key. */
    private static IntentSender chosenSender(Intent chooser) {
        // Tries the chosen-component sender first and falls back to the chooser-result sender; the
        // result is null if neither is set.
        IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
        return sender != null ? sender : chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
    }

    @Test
    public void screenShotOfTheWindowIsSavedAsJpegAndOpensTheDialog() throws Exception {
        startGame();
        // A null View asks for a shot of the activity's window.
        ExternalScreenShotInstance.INSTANCE.screenShotShare(activity, (View) null, listener);
        assertDialogOnSavedJpeg(activity, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dialogSizesThePreviewSharesThroughTheProviderAndCancelCloses() throws Exception {
        File image = savedImage(startGame());
        ScreenShareDialogActivity dialog = Robolectric.buildActivity(ScreenShareDialogActivity.class,
                new Intent(app, ScreenShareDialogActivity.class)
                        .putExtra(ScreenShareDialogActivity.SCREEN_PIC_KEY, image.getPath())).setup().get();
        DisplayMetrics metrics = dialog.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams preview = dialog.findViewById(R.id.sv_screen).getLayoutParams();
        // The preview is expected to take 80% of the display width and height, truncated to int,
        // so a 320x470 display gives 256x376; the parent layout gets the same width.
        assertEquals((int) (metrics.widthPixels * 0.8), preview.width);
        assertEquals((int) (metrics.heightPixels * 0.8), preview.height);
        assertEquals((int) (metrics.widthPixels * 0.8), dialog.findViewById(R.id.lin_parent).getLayoutParams().width);

        dialog.findViewById(R.id.tv_share).performClick();
        // Share sends the image through the provider; querying the URI must find a row whose SIZE
        // equals the file length, which shows it resolves to the same file.
        Uri stream = target(shadowOf(dialog).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse(PROVIDER + "gamescreen/" + image.getName()), stream);
        try (Cursor file = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(image.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        dialog.findViewById(R.id.uu_share_cancel).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void base64ImageIsSavedAsJpegAndOpensTheDialog() throws Exception {
        startGame();
        ExternalScreenShotInstance.INSTANCE.screenShotShare(activity, pngDataUri(), listener);
        assertDialogOnSavedJpeg(activity, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noUiSharesStartAChooserForResultWithAProviderUri() throws Exception {
        startGame();
        ExternalScreenShotInstance.INSTANCE.screenShotShareNoUI(activity, pngDataUri(), listener);
        // From base64 the image is saved anew, under the external_gamescreen root.
        IntentForResult fromBase64 = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1002, fromBase64.requestCode);
        Uri saved = target(fromBase64.intent).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(saved.toString(), saved.toString().startsWith(PROVIDER + "external_gamescreen/"));

        File image = savedImage(activity);
        ExternalScreenShotInstance.INSTANCE.screenShotShareNoUIPath(activity, image.getPath(), listener);
        IntentForResult fromPath = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1002, fromPath.requestCode);
        // By path the existing file is shared under the gamescreen root with its own name.
        assertEquals(Uri.parse(PROVIDER + "gamescreen/" + image.getName()), target(fromPath.intent).getParcelableExtra(Intent.EXTRA_STREAM));
        // Starting a chooser reports nothing; the listener hears only after a result arrives.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void shareResultIsSuccessOnlyAfterTheChooserReportedAPick() throws Exception {
        String image = savedImage(startGame()).getPath();
        ExternalScreenShotInstance.INSTANCE.screenShotShareNoUIPath(activity, image, listener);
        // A canceled result gives cancel.
        HGSDK.onActivityResult(1002, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("cancel"), calls);

        ExternalScreenShotInstance.INSTANCE.screenShotShareNoUIPath(activity, image, listener);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Firing the chooser's sender simulates a picked target, and idling the main looper
        // delivers it; the first RESULT_OK then gives success, while a second RESULT_OK without a
        // new pick gives cancel, so here RESULT_OK alone counts as cancel.
        chosenSender(chooser).sendIntent(app, 0, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        HGSDK.onActivityResult(1002, Activity.RESULT_OK, null);
        HGSDK.onActivityResult(1002, Activity.RESULT_OK, null);
        assertEquals(List.of("cancel", "success", "cancel"), calls);
    }

    @Test
    public void pathOutsideTheProviderRootsFails() throws Exception {
        startGame();
        // The cache directory lies outside the provider roots, so fail must be reported at once
        // and no chooser started.
        File outside = new File(activity.getCacheDir(), "x.jpg");
        assertTrue(outside.createNewFile());
        ExternalScreenShotInstance.INSTANCE.screenShotShareNoUIPath(activity, outside.getPath(), listener);
        assertEquals(List.of("fail"), calls);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void emailSendOffersAMailWithGameServerAccountAndRole() throws Exception {
        startGame();
        // Arguments run account, role, server, as the asserted text lines show: acc-7 is the
        // account, Knight the role, Asia-3 the server.
        ExternalScreenShotInstance.INSTANCE.emailSend(activity, "acc-7", "Knight", "Asia-3");
        // The mail chooser is started for result; its target is a message/rfc822 send with one
        // text line each for game, server, account and role, and HotGame in the subject.
        Intent mail = target(shadowOf(activity).getNextStartedActivityForResult().intent);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        for (String part : new String[]{"Game: HotGame\n", "Server: Asia-3\n", "Account: acc-7\n", "Role: Knight\n"}) {
            assertTrue(text, text.contains(part));
        }
        assertEquals("HotGame feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

}
