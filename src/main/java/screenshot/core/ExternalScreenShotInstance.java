/*
 * Shares a game image through the system share sheet, either after a preview screen or directly.
 * Each share call stores the given listener in the single enum instance, writes or locates an
 * image file under the app's files directories, and opens a chooser under request code 1002. That
 * chooser's IntentSender fires UUScreenSystemShareReceiver when a target is picked, and the
 * receiver sets the static shareSuccess flag. For 1002, onActivityResult then reports success and
 * clears the flag, or reports cancel. The 1002 result has to reach onActivityResult for the
 * listener to hear anything, and init must run before the preview screen loads an image.
 */
package screenshot.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.uu.screenshot.R;

import java.io.File;

import screenshot.ui.ScreenShareDialogActivity;

/**
 * 启动截屏
 */
public enum  ExternalScreenShotInstance {
    INSTANCE;

    /**
     * Starts Fresco, which the preview screen uses to draw the saved picture, so it must run
     * before any call that opens that screen.
     */
    public void init(Context context){
        Fresco.initialize(context);
    }

    /**
     * Holds the listener from the most recent call; each call replaces it, so only the latest
     * share is reported.
     */
    public ScreenShareListener mListener=null;
    /**
     * Static so the separate receiver class can set it; onActivityResult clears it after reporting
     * a success.
     */
    static boolean  shareSuccess=false;

   /**
     * 截屏并分享
     * @param activity
     */
    public void screenShotShare(Activity activity, View view, ScreenShareListener listener){
        this.mListener=listener;
       // Captures the view, or the whole window when view is null, into files/gamescreen; the path
       // is empty when capture fails, and the preview opens with it either way.
       String outPath= ScreenShot.screenShot(activity,activity.getFilesDir().getPath()+"/gamescreen",view);
       //打开页面进行分享
       ScreenShareDialogActivity.start(activity,outPath);
    }
    /**
     * 截屏并分享 传入的是截图 这里执法保存图片
     * @param activity
     * @param data
     */
    public void screenShotShare(Activity activity,String data, ScreenShareListener listener){
        this.mListener=listener;
       // Expects a data URI such as data:image/png;base64,...; decoding errors are not caught here
       // and reach the caller.
       String outPath= ScreenShot.saveBase64Image(data,activity.getFilesDir().getPath()+"/gamescreen");
        ScreenShareDialogActivity.start(activity,outPath);

    }
    /**
     * 截屏并分享 传入的是截图 无界面分享
     * @param activity
     * @param data
     */
    public void screenShotShareNoUI(Activity activity,String data, ScreenShareListener listener){
        try {
            Log.d("ft_platform","screenShotShareNoUI imgBase64: "+data);
            this.mListener=listener;
            // Uses the external files directory, unlike the preview flows; any failure from here
            // to the chooser becomes shareFail.
            String  outPath= ScreenShot.saveBase64Image(data,activity.getExternalFilesDir("").getPath()+"/gamescreen");
            File file = new File(outPath);
            Intent intent = new Intent();
            // The authority is the package name plus .fileprovider, so it must match a provider
            // declared for this app.
            Uri imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
            // All three share paths use request code 1002 with FLAG_UPDATE_CURRENT, so they reuse
            // one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), 1002, new Intent(activity.getApplicationContext(), UUScreenSystemShareReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            // The result returns to the calling activity under 1002, which must pass it to
            // onActivityResult.
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.uu_screen_share), pendingIntent.getIntentSender()), 1002);
        }catch (Exception e){
            e.printStackTrace();
            if(mListener!=null){
                mListener.shareFail("");
            }
        }


    }

    /**
     * 无UI分享  传入图片路径
     * @param activity
     * @param path
     * @param listener
     */
    public void screenShotShareNoUIPath(Activity activity,String path, ScreenShareListener listener){
        try {
            Log.d("ft_platform","screenShotShareNoUI imgBase64: "+path);
            this.mListener=listener;
            // Takes an existing file path instead of base64 data; the rest matches
            // screenShotShareNoUI.
            File file = new File(path);
            Intent intent = new Intent();
            Uri imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), 1002, new Intent(activity.getApplicationContext(), UUScreenSystemShareReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.uu_screen_share), pendingIntent.getIntentSender()), 1002);
        }catch (Exception e){
            e.printStackTrace();
            if(mListener!=null){
                mListener.shareFail("");
            }
        }


    }
    /**
     * 邮箱反馈
     */

    public void emailSend(Activity activity,String userId,String roleName,String roleServerName){
        // the mail's result comes back under 1002 too, and is no share's
        this.mListener=null;

        String gameName = activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()).toString();
        StringBuffer emailContent = new StringBuffer()
                .append(activity.getString(R.string.gameName))
                .append(gameName + "\n");
        emailContent.append(activity.getString(R.string.serverName))
                .append(roleServerName + "\n");
        emailContent.append(activity.getString(R.string.accountId))
                .append(userId + "\n");
        emailContent.append(activity.getString(R.string.roleName))
                .append(roleName + "\n\n\n");
        emailContent.append(activity.getString(R.string.myQuestion));
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@feedback.example"});
        email.putExtra(Intent.EXTRA_TEXT, emailContent.toString());
        // 添加邮件主题
        email.putExtra(Intent.EXTRA_SUBJECT, activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()) + activity.getString(R.string.email_title));
        email.setType("image/*");
        // This replaces the image type set just before, so the chooser offers apps that handle
        // message/rfc822.
        email.setType("message/rfc822");
        // 启动Activity以供用户选择该运行哪个邮件客户端
        activity.startActivityForResult(Intent.createChooser(email, "Choose Email Client"), 1002);

    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1002:
                //分享回调
                if(mListener!=null){
                    // resultCode is not checked; only the flag decides, and clearing it keeps it
                    // from carrying into the next share.
                    if(shareSuccess){
                        mListener.shareSuccess("");
                        shareSuccess=false;
                    }else {
                        // no share target was picked
                        mListener.shareCancel();
                    }
                }
                break;


        }
    }

    public static class UUScreenSystemShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("UUSDK_Share","onReceive: shresuccess");
            // Only sets the flag and leaves reporting to onActivityResult.
            shareSuccess=true;
        }
    }
}
