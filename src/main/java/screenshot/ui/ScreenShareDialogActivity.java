/*
 * Preview screen that shows a saved screenshot and lets the user share it or close it. start
 * passes the file path as an extra, and onCreate sizes the panel and image to 80 percent of the
 * device before loading the file through Fresco. Tapping share opens the same 1002 chooser as the
 * paths without a preview. The result is forwarded to ExternalScreenShotInstance, which tells the
 * stored listener.
 */
package screenshot.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.uu.screenshot.R;

import java.io.File;

import screenshot.core.ExternalScreenShotInstance;
import screenshot.utils.DeviceUtil;
import screenshot.utils.FrescoUtil;

/**
 * 描述：截屏后的dialog
 *
 */
public class ScreenShareDialogActivity extends Activity implements View.OnClickListener{

	String TAG=ScreenShareDialogActivity.class.getSimpleName();
    private SimpleDraweeView sv_screen;
    private Button tv_share;
    private Button shareCancel;

    final int REQUEST_CODE = 1001;
    private String picPath;                                                                 //用于记录图片的位置
    /**
     * Extra key carrying the absolute path of the image file.
     */
    public static final String SCREEN_PIC_KEY = "screen_pic_key";
    
    public static void start(Context context,String picPath){
    	Intent i = new Intent(context, ScreenShareDialogActivity.class);
        i.putExtra(SCREEN_PIC_KEY, picPath);
    	context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	 setContentView(R.layout.activity_screen_share_dialog);

         // The window fills the screen, and the panel inside it is narrowed below.
         getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         picPath = getIntent().getStringExtra(SCREEN_PIC_KEY);

         // On a 1080 × 2340 device this gives an 864 px wide panel and an 864 × 1872 image.
         int width80 = (int)(DeviceUtil.getDeviceWidth(this) * 0.8);
         int height80 = (int)(DeviceUtil.getDeviceHeight(this) * 0.8);
         LinearLayout linearLayout = findViewById(R.id.lin_parent);
         // The cast needs lin_parent to sit inside a RelativeLayout in the layout.
         RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
         parentParams.width = width80;
         linearLayout.setLayoutParams(parentParams);

         sv_screen = findViewById(R.id.sv_screen);
         tv_share = findViewById(R.id.tv_share);
		 shareCancel=findViewById(R.id.uu_share_cancel);
         tv_share.setOnClickListener(this);
		 shareCancel.setOnClickListener(this);
         LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width80, height80);
         sv_screen.setLayoutParams(imageParams);

         loadPath(picPath);
    }

    private void loadPath(String path){
        PipelineDraweeControllerBuilder frescoDraweeControllerBuilder = Fresco.newDraweeControllerBuilder();
        AbstractDraweeController abstractDraweeController = frescoDraweeControllerBuilder.setOldController(sv_screen.getController())
                .setImageRequest(FrescoUtil.getFrescoImageRequestNoResize("file://" + path)).build();
        sv_screen.setController(abstractDraweeController);
    }
    
	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.tv_share){
			/**
			 * 这里做分享
			 */
			Log.d(TAG,"onShare picPath: "+picPath);

			File file = new File(picPath);
			Intent intent = new Intent();
			// The authority must match the provider declared for this package.
			Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			intent.setType("image/*");
			// Picking a target sends the broadcast that sets shareSuccess, and 1002 is the code
			// ExternalScreenShotInstance.onActivityResult handles.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1002, new Intent(getApplicationContext(), ExternalScreenShotInstance.UUScreenSystemShareReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
			startActivityForResult(Intent.createChooser(intent, getString(R.string.uu_screen_share), pendingIntent.getIntentSender()), 1002);
		}else if (v.getId() == R.id.uu_share_cancel){
			// Closing here does not notify the listener.
			finish();
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	super.onActivityResult(requestCode, resultCode, data);
		// Forwarding turns the chooser result into shareSuccess or shareCancel; this screen stays
		// open afterwards.
		ExternalScreenShotInstance.INSTANCE.onActivityResult(requestCode,resultCode,data);
    }

}
