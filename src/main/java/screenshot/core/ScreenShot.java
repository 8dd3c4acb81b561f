/*
 * Turns a view's drawing cache or base64 image data into JPEG files and returns their paths.
 * screenShot captures a bitmap and passes it to the two-argument compressAndGenImage, which
 * creates the directory and names the file by the current time in milliseconds. saveBase64Image
 * decodes its data and repeats the same naming. The three-argument compressAndGenImage writes to
 * an exact file path instead and can lower the quality to meet a size limit.
 */
package screenshot.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import screenshot.utils.ScreenUtils;

/**
 * <p>类描述：截屏工具类</p>
 * 
 */
public class ScreenShot {
	
	private static String TAG = "ScreenShot";
	/**
	 * <p>方法描述：实现屏幕截图</p>
	 * @param activity
	 * @param path
	 * @return
	 */
	public static String screenShot(Activity activity, String path,View shootView) {
		Bitmap bitmap = null;
		String fileName = "";
		// Null is returned here, but an empty string is returned when no bitmap could be made.
		if(activity == null){
			Log.d(TAG, "screenShot--->activity is null");
			return null;
		}
		// 获取屏幕
		if (shootView==null) {
			shootView=activity.getWindow().getDecorView();
		}
		// The cache is built for this capture, then destroyed and switched off after it.
		shootView.setDrawingCacheEnabled(true);
		shootView.buildDrawingCache();
		int navigationBarHeight = ScreenUtils.getNavigationBarHeight(shootView.getContext());
		int width = ScreenUtils.getScreenWidth(shootView.getContext());
		int height = ScreenUtils.getScreenHeight(shootView.getContext());
		try {
			// Heights are tried from largest to smallest, falling back only when the message shows
			// the height exceeded the cache: a 2160 px screen with a 120 px bar tries 2280, then
			// 2160, then 2160 minus the status bar.
			bitmap = Bitmap.createBitmap(shootView.getDrawingCache(), 0, 0, width,height+navigationBarHeight);	
		} catch (Exception e) {
			if (e.getMessage().contains("<= bitmap.height()")) {
				try {
					bitmap = Bitmap.createBitmap(shootView.getDrawingCache(), 0, 0, width,height);
				} catch (Exception e1) {
					if (e1.getMessage().contains("<= bitmap.height()")) {
						try {
							bitmap = Bitmap.createBitmap(shootView.getDrawingCache(), 0, 0, width,height - ScreenUtils.getStatusHeight(shootView.getContext()));
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}else{
						e1.printStackTrace();
					}
				}
			
			}else{
				e.printStackTrace();
			}
		}
		shootView.destroyDrawingCache();
		shootView.setDrawingCacheEnabled(false);
		if (bitmap != null) {
			try {
				// On IOException, fileName stays empty and the caller receives that.
				fileName=compressAndGenImage(bitmap, path);
				Log.d(TAG, "--->截图保存地址："+ path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fileName;
	}

	/**
	 * 压缩保存图片
	 */
	public static void compressAndGenImage(Bitmap image, String outPath, int maxSize) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			if (maxSize != 0) {
				// Size is in whole KB by integer division, and each pass lowers quality by 10:
				// with maxSize 200 and 350 KB at 100, it tries 90, 80 and so on until the file
				// fits or quality reaches 0.
				while (baos.toByteArray().length / 1024 > maxSize && quality > 0) {
					baos.reset();
					quality = quality - 10;
					image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				}
			}
		try (FileOutputStream fos = new FileOutputStream(outPath)) {
			fos.write(baos.toByteArray());
			Log.d(TAG, "compressAndGenImage--->文件大小："+ baos.size()+"，压缩比例："+ quality);
			fos.flush();
		}
	}

	/**
	 * outPath is a directory here; the method returns the new file's full path, always at quality
	 * 100.
	 */
	public static String compressAndGenImage(Bitmap image, String outPath) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);


		File dir = new File(outPath);
		String filename="";
		if(dir.exists()){
		}else{
			dir.mkdirs();
		}

		// Two saves in the same millisecond get the same name, and the second overwrites the
		// first.
		filename= System.currentTimeMillis()+".jpg";
		outPath=outPath+"/"+filename;

		try (FileOutputStream fos = new FileOutputStream(outPath)) {
			fos.write(baos.toByteArray());
			Log.d(TAG, "compressAndGenImage--->文件大小："+ baos.size()+"，压缩比例："+ quality);
			fos.flush();
		}
		return outPath;
	}

	public static String saveBase64Image(String data,String outPath){
		Log.d("ft_platform","screenShotShareNoUI imgBase64: "+data);
		Log.d(TAG, "saveBase64Image outPath: "+outPath);
		//data:image/png;base64,iVBORw........
		String[] split = data.split(",");
		data=split[1];
		byte[] buffer=Base64.decode(data,Base64.DEFAULT);
		Bitmap bitmap =BitmapFactory
				.decodeByteArray(buffer, 0, buffer.length);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		// The image is re-encoded as JPEG whatever its source format.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);


		File dir = new File(outPath);
		String filename="";
		if(dir.exists()){
		}else{
			dir.mkdirs();
		}

		filename= System.currentTimeMillis()+".jpg";
		outPath=outPath+"/"+filename;
		Log.d(TAG, "saveBase64Image filePath: "+outPath);

		try (FileOutputStream fos = new FileOutputStream(outPath)) {
			fos.write(baos.toByteArray());
			Log.d(TAG, "saveBase64Image--->文件大小："+ baos.size()+"，压缩比例："+ quality);
			fos.flush();
		}catch (Exception e){
			e.printStackTrace();
		}

        return outPath;
	}
}
