/*
 * Collects static helpers that an SDK layer calls for device identity, resource and meta-data
 * lookup, JSON result strings, and analytics bookkeeping kept in SharedPreferences. The device id
 * is made once, written to a private file and read back on every later call. Purchase and login
 * helpers keep running counters and dates in preference files and send one-off milestone events to
 * the three collector classes when a threshold is first crossed. Product history uses one
 * preference file: setProductKey maps a real product id to a game product id, and
 * saveHistoryProduct, findHistoryProducts and deleteProduct keep a per-user set of those game ids.
 * getAdvertisingId must run before googleAdid can return anything but "".
 */
package com.ft.android.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ft.android.sdk.implement.SDKImplement;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalvitec.android.sdk.QuickGameManager;
import com.uu.gamestatics.AppsflyerCollect;
import com.uu.gamestatics.FacebookCollect;
import com.uu.gamestatics.FirebaseCollect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class FTSDKUtils {
    /**
     * Name of the file in the app's private files directory that holds the device id; it lasts
     * until the app's data is cleared.
     */
    private static final String INSTALLATION = "INSTALLATION";

    /**
     * Public and mutable, so callers can silence logD at run time; it has no effect on the direct
     * Log.d calls elsewhere in this class.
     */
    public static boolean printLog = true;

    /**
     * 读取配置meta-data配置项参数
     */
    public static String getMetaParam(Context mContext, String key) {
        // Stays "" when the key is missing, when there is no meta-data, or when the lookup throws.
        // Callers can therefore compare the result without a null check.
        String strMetaValue = "";
        try {
            ApplicationInfo app = mContext.getApplicationContext().getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (app != null && app.metaData != null) {
                // Values come back as their toString form, so an integer meta-data entry is
                // compared as its decimal text, for example in the UUGameId check in
                // collectPayCount.
                Object objMetaValue = app.metaData.get(key);
                if (objMetaValue != null)
                    strMetaValue = objMetaValue.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strMetaValue;
    }

    /**
     * 获取dimen配置文件指定参数
     */
    public static int getDimenValue(Context mContext, String key) {
        int nDimenValue = 0;
        try {
            Resources resources = mContext.getResources();
            // getIdentifier returns 0 for an unknown name, and getDimensionPixelSize(0) then
            // throws NotFoundException, so a missing dimen yields 0.
            nDimenValue = resources.getDimensionPixelSize(resources.getIdentifier(key, "dimen", mContext.getPackageName()));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return nDimenValue;
    }

    /**
     * 获取style资源id
     */
    public static int getResStyleId(Context context, String res_name) {
        Resources resources = context.getResources();
        // Returns 0 when no style has that name; the same holds for the layout and string lookups
        // below.
        return resources.getIdentifier(res_name, "style", context.getPackageName());
    }

    /**
     * 获取layout资源id
     */
    public static int getResLayoutId(Context context, String res_name) {
        return context.getResources().getIdentifier(res_name, "layout", context.getPackageName());
    }

    /**
     * 获取String资源id
     */
    public static int getResStringId(Context context, String res_name) {
        return context.getResources().getIdentifier(res_name, "string", context.getPackageName());
    }

    /**
     * Builds a result string such as {"resultCode":1,"message":"ok"}. It returns "" if building
     * fails, and logoutInfoToJson below yields the same shape.
     */
    public static String initInfoToJson(int mStatus, String strMessage) {
        String strInfo = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resultCode", mStatus);
            jsonObject.put("message", strMessage);
            strInfo = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strInfo;
    }

    public static String logoutInfoToJson(int mStatus, String strMessage) {
        String strInfo = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resultCode", mStatus);
            jsonObject.put("message", strMessage);
            strInfo = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strInfo;
    }

    /**
     * Same shape as initInfoToJson with a productId field added. A null productId or message is
     * left out of the object instead of being written as null.
     */
    public static String payInfoToJson(int mStatus, String strMessage, String productId) {
        String strInfo = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resultCode", mStatus);
            jsonObject.put("message", strMessage);
            jsonObject.put("productId", productId);
            strInfo = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strInfo;
    }

    public static void logD(String message) {
        if (printLog) {
            // Prefixing "" turns a null message into the text "null" before it reaches Log.d.
            Log.d("ft_platform", "" + message);
        }
    }

    /**
     * Synchronized on the class, so two threads can't both see the file missing and write it at
     * once. Any I/O failure is rethrown unchecked instead of returning an id.
     */
    public synchronized static String getDeviceID(Context context) {
        File installation = new File(context.getFilesDir(), FTSDKUtils.INSTALLATION);
        try {
            // The id is written only on the first call; later calls read the same bytes back, so
            // the value stays fixed across launches.
            if (!installation.exists()) {
                writeInstallationFile(context, installation);
            }
            return readInstallationFile(installation);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void writeInstallationFile(Context context, File installation) throws IOException {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // A missing ANDROID_ID, or the one fixed value compared below, is replaced by a random
        // UUID, so those devices get a per-install id instead.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        } else if ("9774d56d682e549c".equals(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }
        try (FileOutputStream out = new FileOutputStream(installation)) {
            out.write(deviceId.getBytes());
        } catch (IOException e) {
            // Removes a partly written file so the next getDeviceID call sees no file and writes
            // it again, instead of reading a truncated id.
            installation.delete();
            throw e;
        }
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // Reads the whole file into one buffer sized by its length. Bytes are decoded with the
        // platform default charset, the same one used when writing.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();

        return new String(bytes);
    }

    /**
     * Despite its name, it returns the versionName string and gives "" on any failure.
     */
    public static String getVersionCode(Context context) {

        try {
            String package_name = context.getPackageName();
            PackageInfo pi = context.getPackageManager().getPackageInfo(package_name, 0);
            return pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPropertiesParameter(Context context, String strValue) {
        String strResult = null;
        Properties properties = new Properties();
        // Loads the asset named overseasdk as a Java properties file, with key=value lines. Null
        // is returned if the asset is missing or the key is absent.
        try (InputStream inputStream = context.getAssets().open("overseasdk")) {
            properties.load(inputStream);
            strResult = properties.getProperty(strValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Combines the login result with client facts: the version name, the default-locale country
     * and language, and the device id from QuickGameManager. Any null string argument is left out
     * of the JSON.
     */
    public static String loginInfoToJson(Activity context, int resultCode, String uid, String token, int channelId, String uugameId, String loginType, boolean isPreRegister, String ext) {
        String strInfo = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resultCode", resultCode);
            jsonObject.put("uid", uid);
            jsonObject.put("token", token);
            jsonObject.put("channelId", channelId);
            jsonObject.put("uugameId", uugameId);
            jsonObject.put("loginType", loginType);
            jsonObject.put("ext", ext);
            jsonObject.put("appVersion", getVersion(context));
            jsonObject.put("countryCode", getCountryZipCode(context));
            jsonObject.put("deviceId", QuickGameManager.getInstance().getDeviceId(context));
            jsonObject.put("language", getLanguage(context));
            jsonObject.put("isPreRegister", isPreRegister);
            strInfo = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strInfo;
    }


    public static String getLanguage(Context context) {
        // Ignores the context and reports the default locale's language code.
        return Locale.getDefault().getLanguage();
    }

    public static String getCountryZipCode(Context context) {
        String countryCode = "";
        try {
            Locale defaultLocale = Locale.getDefault();
            // Gives "" when the default locale has no region.
            countryCode = defaultLocale.getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return countryCode;
    }

    /**
     * Differs from getVersionCode only in its fallback: "unknown" instead of "", and only when the
     * package name is not found.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "unknown";
        }
    }

    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param packageName：应用包名
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // An empty or null name short-circuits to false before PackageManager is asked.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns at once. The lookup runs on a new thread because it blocks, and the id is stored
     * only when it finishes, so googleAdid returns "" until then or if it fails.
     */
    public static void getAdvertisingId(Application application) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application);
                    // Uses the same preference file and key that googleAdid reads.
                    SharedPreferences sharedPreferences = application.getSharedPreferences("uu_sdk_colect", 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("AdvertisingId", adInfo.getId());
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static String googleAdid(Context context) {
        String adid = "";
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("uu_sdk_colect", 0);
            // Returns the id saved by getAdvertisingId, or "" if none has been saved yet.
            adid = sharedPreferences.getString("AdvertisingId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adid;
    }

    public static String getIPInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("uuipinfo", 0);
        String ipinfo = sharedPreferences.getString("ipinfo", "");
        // With nothing stored yet, a fallback record built from the locale is saved and returned.
        // For example, region "US" gives country "us", and the other location fields are left
        // empty.
        if (TextUtils.isEmpty(ipinfo)) {
            JSONObject ipObject = null;
            try {
                String country = Locale.getDefault().getCountry().toLowerCase();
                ipObject = new JSONObject();
                ipObject.put("result", "1");
                ipObject.put("country", country);
                ipObject.put("city", "");
                ipObject.put("timezone", "");
                ipObject.put("ip", "");
                ipObject.put("region", "");
                ipObject.put("area", "1");

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("ipinfo", ipObject.toString());
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ipObject != null) {
                return ipObject.toString();
            } else {
                return "";
            }

        } else {
            return ipinfo;
        }
    }

    /**
     * Overwrites the record that getIPInfo returns from then on, including any fallback it stored
     * earlier.
     */
    public static void saveIPInfo(Context context, String info) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("uuipinfo", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("ipinfo", info);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps a running purchase count and total in preferences and, from each order, sends
     * milestone events: the first purchase, the seventh purchase, two total thresholds for one
     * game id, and a total over 100. All edits are saved only by the apply at the end, so an
     * exception on the way leaves the stored counters unchanged.
     */
    public static void collectPayCount(Context context, String jsonData) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("uu_sdk_colect", 0);
            boolean result = sharedPreferences.getBoolean("firstPurchase", false);
            int payTimes = sharedPreferences.getInt("payTimes", 0);
            float payAmount = sharedPreferences.getFloat("payAmount", 0.0f);
            boolean paidOver100 = sharedPreferences.getBoolean("pay_$100", false);

            Log.d("ft_platform", "onPaySuccess result: " + result);
            Log.d("ft_platform", "jsonData: " + jsonData);
            Log.d("ft_platform", "payTimes: " + payTimes);
            Log.d("ft_platform", "amountStaty: " + payAmount);
            Log.d("ft_platform", "payamount: " + paidOver100);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            Map<String, Object> maps = new HashMap<>();
            Bundle bundle = new Bundle();
            // An empty payload returns before anything is written, so the call is not counted.
            if (TextUtils.isEmpty(jsonData)) {
                return;
            }
            JSONObject orderInfo = new JSONObject(jsonData);
            Iterator iterator = orderInfo.keys();
            while (iterator.hasNext()) {//遍历key
                String key = iterator.next().toString();
                // Each value is read as a string, so numbers in the order land in both the map and
                // the bundle as text.
                String value = orderInfo.getString(key);
                maps.put(key, value);
                bundle.putString(key, value);
            }

            if (!result) {
                //firstPurchase
                editor.putBoolean("firstPurchase", true);
                AppsflyerCollect.INSTANCE.CollectCustomEvent(context, "firstPurchase", maps);
                FirebaseCollect.INSTANCE.CollectCustomEvent(context, "firstPurchase", bundle);
                FacebookCollect.INSTANCE.collectCustomEvent(context, "firstPurchase", bundle);
            }
            // The count and total are raised on every call. The count only grows, so the check for
            // 7 below fires once, on the seventh saved call.
            payTimes++;
            editor.putInt("payTimes", payTimes);

            // The total before this order is kept so the threshold checks below fire only on the
            // call that crosses them. An order with no amount key throws here and is not saved.
            float before = payAmount;
            payAmount += Float.valueOf(orderInfo.getString("amount"));
            editor.putFloat("payAmount", payAmount);

            if (payTimes == 7) {
                //累计支付 7 次
                Log.d("ft_platform", "paytimes 7");
                AppsflyerCollect.INSTANCE.CollectCustomEvent(context, "Multiple_purchases", maps);
                FirebaseCollect.INSTANCE.CollectCustomEvent(context, "Multiple_purchases", bundle);
                FacebookCollect.INSTANCE.collectCustomEvent(context, "Multiple_purchases", bundle);
            }

            // Threshold events are sent only when the UUGameId meta-data equals "210". For
            // example, a previous total of 3.0 plus an amount of 1.0 gives 4.0, which crosses 3.71
            // but not 11.13.
            if (getMetaParam(context, "UUGameId").equals("210")) {
                //累计充值超过 3.71
                if (before <= 3.71 && payAmount > 3.71) {
                    //触发 silver card
                    AppsflyerCollect.INSTANCE.CollectCustomEvent(context, "silver_card", maps);
                    FirebaseCollect.INSTANCE.CollectCustomEvent(context, "silver_card", bundle);
                    FacebookCollect.INSTANCE.collectCustomEvent(context, "silver_card", bundle);
                }
                //累计充值超过 11.13
                if (before <= 11.13 && payAmount > 11.13) {
                    //触发  Golden_card
                    AppsflyerCollect.INSTANCE.CollectCustomEvent(context, "Golden_card", maps);
                    FirebaseCollect.INSTANCE.CollectCustomEvent(context, "Golden_card", bundle);
                    FacebookCollect.INSTANCE.collectCustomEvent(context, "Golden_card", bundle);
                }
            }

            // The stored pay_$100 flag makes this fire once. Its payload replaces the order's
            // amount with the running total.
            if (payAmount > 100 && !paidOver100) {
                Log.d("ft_platform", "payamount" + payAmount);
                editor.putBoolean("pay_$100", true);
                maps.put("amount", payAmount);
                bundle.putString("amount", "" + payAmount);
                AppsflyerCollect.INSTANCE.CollectCustomEvent(context, "Pay_more_than_$100", maps);
                FirebaseCollect.INSTANCE.CollectCustomEvent(context, "Pay_more_than_$100", bundle);
                FacebookCollect.INSTANCE.collectCustomEvent(context, "Pay_more_than_$100", bundle);
            }


            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录用户登录时间
     */
    public static void stayCollect(Context context) {
        // Uses the default locale and time zone, so day boundaries follow the device clock
        // settings.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String curDate = formatter.format(new Date(System.currentTimeMillis()));
        SharedPreferences sharedPreferences = context.getSharedPreferences("uusdk_collect", 0);
        String firstStay = sharedPreferences.getString("first_stay", "");
        String secondStay = sharedPreferences.getString("second_stay", "");
        String thirdStay = sharedPreferences.getString("third_stay", "");
        String seventhStay = sharedPreferences.getString("seventh_stay", "");

        // The first call only records today as first_stay. Every later call compares today against
        // dates derived from it.
        if (TextUtils.isEmpty(firstStay)) {
            //当前为首次登录
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("first_stay", curDate);
            editor.commit();
            Log.d("ft_platform", "firstDay: " + curDate);
            return;
        }
        try {
            // The targets are first_stay plus 1, 2 and 6 days, with 86,400,000 ms per day; 6 days
            // is 518,400,000 ms, which still fits in an int.
            String secondDay = formatter.format(new Date(formatter.parse(firstStay).getTime() + 24 * 60 * 60 * 1000));
            String thirdDay = formatter.format(new Date(formatter.parse(firstStay).getTime() + 2 * 24 * 60 * 60 * 1000));
            String seventhDay = formatter.format(new Date(formatter.parse(firstStay).getTime() + 6 * 24 * 60 * 60 * 1000));

            Log.d("ft_platform", "secondDayl: " + secondDay + ";thirdDayl:" + thirdDay + ";seventhDayl:" + seventhDay);

            // A milestone is recorded and sent only on the exact target day. If the app is not
            // opened that day, the milestone is never recorded.
            if (TextUtils.isEmpty(secondStay) && secondDay.equals(curDate)) {
                //第二天
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("second_stay", curDate);
                editor.commit();
                // The event goes out through SDKImplement with an empty payload, after the date
                // has been committed.
                SDKImplement.getInstance().SDKCustomEvent(context, "second_stay", "");
                Log.d("ft_platform", "secondDay: " + curDate);
            }
            if (TextUtils.isEmpty(thirdStay) && thirdDay.equals(curDate)) {
                //第三天
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("third_stay", curDate);
                editor.commit();
                SDKImplement.getInstance().SDKCustomEvent(context, "third_stay", "");
                Log.d("ft_platform", "thirdDay: " + curDate);
            }
            if (TextUtils.isEmpty(seventhStay) && seventhDay.equals(curDate)) {
                //第七天
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("seventh_stay", curDate);
                editor.commit();
                SDKImplement.getInstance().SDKCustomEvent(context, "seventh_stay", "");
                Log.d("ft_platform", "seventhDay: " + curDate);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps two entries in the products file: per user and real product id, a JSON object of order
     * ids each set to "0"; and per user, a set of game product ids found through setProductKey.
     */
    public static void saveHistoryProduct(Context context, String userId, String realproductId, String orderId) {
        logD("saveHistoryProduct:" + userId + ';' + realproductId + ";" + orderId);
        SharedPreferences sharedPreferences = context.getSharedPreferences("uu_sdk_products", 0);
        JSONObject jsonObject = null;
        Set<String> productsSet = sharedPreferences.getStringSet(userId + "products", null);
        // Resolves the game product id from the mapping stored by setProductKey, or "" if no
        // mapping was saved.
        String realId = getGameProductId(context, realproductId);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String str = sharedPreferences.getString(userId + realproductId, "");
        try {
            if (TextUtils.isEmpty(str)) {
                Log.d("ft_platform", "本地数据为空");
                jsonObject = new JSONObject();
                jsonObject.put(orderId, "0");
            } else {
                jsonObject = new JSONObject(str);
                String json = "";
                try {
                    // getString throws for an absent order id. The catch leaves json empty, so the
                    // order is added once and a repeated order id is left as it is.
                    json = jsonObject.getString(orderId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(json)) {
                    Log.d("ft_platform", "第一次保存该订单");
                    jsonObject.put(orderId, "0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the user has no set yet, the id is added even if it is "". Later additions skip
        // empty ids and ids already present.
        if (productsSet == null) {
            logD("saveHistoryProduct gameProductId:" + realId);
            productsSet = new HashSet<>();
            productsSet.add(realId);
        } else {
            if (!productsSet.contains(realId) && !TextUtils.isEmpty(realId)) {
                productsSet.add(realId);
            }
            logD("saveHistoryProduct gameProductId else:" + realId);
        }
        editor.putStringSet(userId + "products", productsSet);
        editor.putString(userId + realproductId, jsonObject.toString());
        logD("saveHistoryProduct commit:" + realId);
        editor.commit();
    }

    /**
     * Returns a new list that the caller may change. It is empty when the user has nothing stored,
     * and its order is not defined because the source is a set.
     */
    public static List<String> findHistoryProducts(Context context, String userId) {
        Log.d("ft_platform", "findHistoryProducts userId: " + userId);
        SharedPreferences sharedPreferences = context.getSharedPreferences("uu_sdk_products", 0);
        Set<String> productsSet = sharedPreferences.getStringSet(userId + "products", null);

        Log.d("ft_platform", "findHistoryProducts set: " + productsSet);

        List<String> products = new ArrayList<>();
        if (productsSet == null) {
            return products;
        }
        //转换为list
        products = new ArrayList<>(productsSet);
        return products;
    }

    /**
     * 删除订单信息
     */
    public static void deleteProduct(Context context, String productId, String userId) {
        // Takes the id to compare against the per-user set that saveHistoryProduct fills with game
        // product ids. The order JSON stored for that product is not touched.
        Log.d("ft_platform", "deleteProduct userId: " + userId + ";productId:" + productId);

        SharedPreferences sharedPreferences = context.getSharedPreferences("uu_sdk_products", 0);
        Set<String> productsSet = sharedPreferences.getStringSet(userId + "products", null);
        if (productsSet == null) {
            return;
        }
        // When the id is absent there is nothing to write, so the method returns without editing.
        if (productsSet.contains(productId)) {
            // A copy: the stored set, changed in place, would not count as a change and stay on disk.
            productsSet = new HashSet<>(productsSet);
            productsSet.remove(productId);
        } else {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(userId + "products", productsSet);
        editor.commit();
    }


    /**
     * Stored under the real id itself as the key, in the same file as the per-user entries;
     * getGameProductId reads it back.
     */
    public static void setProductKey(Context context, String gameProductId, String realId) {
        logD("setProductKey gameProductId:" + gameProductId + ";realProductId;" + realId);
        SharedPreferences sharedPreferences = context.getSharedPreferences("uu_sdk_products", 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(realId, gameProductId);
        editor.commit();
    }

    /**
     * Returns "" when no mapping has been saved for this real product id.
     */
    public static String getGameProductId(Context context, String realProductId) {
        logD("getGameProductId realProductId:" + realProductId);
        SharedPreferences sharedPreferences = context.getSharedPreferences("uu_sdk_products", 0);
        return sharedPreferences.getString(realProductId, "");
    }

}
