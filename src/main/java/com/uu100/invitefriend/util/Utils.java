/*
 * Helpers for ids and configuration: a per-install device id stored in an app-private file, and
 * uppercase and lowercase MD5-to-hex routines. They also include a reader for the overseasdk asset
 * properties and a manifest meta-data reader. getDeviceID writes the file once, from the Android
 * id or a random UUID, and then returns the uppercase MD5 of its contents. The id therefore stays
 * the same across calls until the app's files are removed.
 */
package com.uu100.invitefriend.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.UUID;

public class Utils {
    private static final String INSTALLATION = "INSTALLATION";

    /**
     * Synchronized so that concurrent first calls cannot both create the file. Read or write
     * failures are rethrown as an unchecked exception.
     */
    public synchronized static String getDeviceID(Context context) {
        String deviceID = null;
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!installation.exists()) {
                writeInstallationFile(context, installation);
            }
            deviceID = readInstallationFile(installation);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        deviceID = MD5(deviceID);
        return deviceID;
    }

    private static void writeInstallationFile(Context context, File installation) throws IOException {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null Android id, or one equal to a particular fixed value, is replaced by a random
        // UUID.
        if (null == id) {
            id = UUID.randomUUID().toString();
        } else if ("9774d56d682e549c".equals(id)) {
            id = UUID.randomUUID().toString();
        }
        try (FileOutputStream out = new FileOutputStream(installation)) {
            out.write(id.getBytes());
        } catch (IOException e) {
            // A failed write deletes the partial file so that the next call writes it again.
            installation.delete();
            throw e;
        }
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read and decoded with the platform default charset.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }


    /**
     * Returns 32 uppercase hex characters, or null if hashing fails. byte0 >>> 4 & 0xf takes the
     * high nibble and byte0 & 0xf the low one, so the byte 0xAB gives "AB".
     */
    public static final String MD5(String s) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] strTemp = s.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lowercase counterpart of MD5, used for request signing. If the algorithm is missing it
     * returns an empty string rather than null.
     */
    public static String Md5(String plainText) {
        //定义一个字节数组
        byte[] secretBytes = null;
        // 生成一个MD5加密计算摘要
        StringBuffer buf = new StringBuffer("");
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            //对字符串进行加密

            md.update(plainText.getBytes());
            //获得加密后的数据
            secretBytes = md.digest();
            //将加密后的数据转换为16进制数字
            for (int i = 0; i < secretBytes.length; i++) {
                int value = secretBytes[i];
                if (value < 0) {
                    value = value + 256;//因为二进制补码的最高位为1时是负数，因此，这里转为原码
                }
                if (value < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(value));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * Opens the overseasdk asset on every call and returns null if the asset or the key is
     * missing.
     */
    public static String getPropertiesParameter(Context context, String key) {
        String data = null;
        try (InputStream is = context.getAssets().open("overseasdk")) {
            Properties prop = new Properties();
            prop.load(is);
            data = prop.getProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns the meta-data value as text, or an empty string when the entry is absent or the
     * lookup fails.
     */
    public static String getMetaParam(Context context,String key){
        String data = "";
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != appInfo.metaData) {
                Object obj = appInfo.metaData.get(key);
                if(obj != null){
                    data = obj.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
