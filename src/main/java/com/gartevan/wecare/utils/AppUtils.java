/*
 * Gathers device, network, validation, bitmap, map, sharing-platform and shell helpers, reached
 * through a lazily created singleton or through static methods. getScreenWidth and getScreenHeight
 * store the measured size in AppConstants, and the adapter scaling methods read those stored
 * values, so measuring has to happen before scaling reflects the real screen. Each check validator
 * except checkPhoneNumberValid1 shows a Toast for the first rule that fails and returns false, so
 * callers can stop on false without building their own message. The singleton, the double-press
 * counter and the terminal database helper are static and shared by every caller in the process.
 */
package com.gartevan.wecare.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.gartevan.wecare.R;
import com.gartevan.wecare.database.SQLTerminalImpl;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.service.MessageService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Created on the first getAppUtilInstance call and then reused.
     */
    private static AppUtils appUtil = null;

    public static boolean flagJie = false;//是否从接口获取了经纬度

    /**
     * Back-press counter for exitApp: 0 means no recent press, 1 means a press within the last two
     * seconds.
     */
    static int count = 0;
    private Context mContext = null;

    /**
     * The window most recently built by getPopupWindowView; the touch listener sets it back to
     * null after dismissing it.
     */
    PopupWindow popupwindow = null;

    /**
     * Database helper created lazily by checkTerminalCorrect with the first context passed in,
     * then shared by later calls.
     */
    private static SQLTerminalImpl mSqlTerminalImpl;

    /**
     * The context from the first call is kept for the life of the singleton, and contexts passed
     * on later calls are ignored. Because the constructor is public, separate instances with their
     * own context can still be made.
     */
    public static AppUtils getAppUtilInstance(Context context) {
        if (appUtil == null) {
            appUtil = new AppUtils(context);
        }
        return appUtil;
    }

    public AppUtils(Context context) {
        mContext = context;
    }

    // 得到屏幕宽度
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();

        // The width is cached in AppConstants.ScreenWidth so that the static adapterPx and
        // adapter720x1280Px methods can scale without a context.
        int width =  mContext.getResources().getDisplayMetrics().widthPixels;
        AppConstants.ScreenWidth = width;
        return width;
    }

    // 得到屏幕高度
    public int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();

        int height = mContext
                .getResources().getDisplayMetrics().heightPixels;
        // Cached for adapterPy, which scales against an 800-pixel reference height.
        AppConstants.ScreenHeight = height;
        return height;
    }

    /**
     * 获取手机的IMEI号码
     */
    public String getIMEI() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // A null or empty device id is normalized to "0", so callers never receive null. The empty
        // check comes first because "".equals(null) is false and does not throw.
        if ("".equals(imei) || imei == null) {
            imei = "0";
        }
        return imei;
    }

    public String getIMSI() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        // Same normalization as getIMEI: a missing subscriber id becomes "0".
        if ("".equals(imsi) || imsi == null) {
            imsi = "0";
        }
        return imsi;
    }

    /**
     * 判断手机是否有外部存储设备---sdcand
     *
     * @return true | false
     */
    public static boolean isVisibilySDCard() {
        // True only when external storage is mounted read-write. A read-only mount reports a
        // different state and gives false.
        return android.os.Environment.MEDIA_MOUNTED
                .equals(android.os.Environment.getExternalStorageState());
    }

    /**
     * 获取手机MAC地址 注意：需添加android.permission.ACCESS_WIFI_STATE权限
     *
     * @return mac | "0"
     */
    public String getMacAddress() {
        String mac = "0";
        try {
            // wifi mac地址
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
            // An empty or null address from the Wi-Fi info is also reported as "0".
            if ("".equals(mac) || mac == null) {
                mac = "0";
            }
        } catch (Exception e) {
            Log.v("", "e=" + e);
        }
        return mac;
    }

    /**
     * 获取运营商 只有在sim卡可用的时候可用 注意：需添加android.permission.READ_PHONE_STATE权限
     *
     * @return 0:未知运营商 1:中国移动 2:中国联通 3：中国电信
     */
    public String getOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        String netType = "0";
        // A missing IMSI gives "0". Otherwise the prefix decides the code: 46000 or 46002 gives
        // "1", 46001 gives "2", 46003 gives "3", and any other prefix gives "0", matching the
        // codes in the javadoc.
        if (imsi == null || "".equals(imsi)) {
            netType = "0";
        } else {
            if (imsi.startsWith("46000") || imsi.startsWith("46002"))// 中国移动
            {
                netType = "1";
            } else if (imsi.startsWith("46001"))// 中国联通
            {
                netType = "2";
            } else if (imsi.startsWith("46003"))// 中国电信
            {
                netType = "3";
            } else {
                netType = "0";
            }
        }
        return netType;
    }

    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services that the system returns are checked, so a match
        // further down the list reports false.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);

        for (ActivityManager.RunningServiceInfo aServiceList : serviceList) {
            // The match compares the fully qualified class name exactly, for example
            // "com.gartevan.wecare.service.MessageService".
            if (aServiceList.service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 获取网络类型
     */
    public String getNetType() {
        String netType = "no";
        ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();

        // "no" means there is no active network. "wifi" matches the type name case-insensitively.
        // Any other network returns its extra info in lower case, or its type name in lower case
        // when it has no extra info.
        if (networkInfo == null) {
            return netType;
        }

        String nType = networkInfo.getTypeName();
        if (nType.toLowerCase().equals("wifi")) {
            netType = "wifi";
        } else if (networkInfo.getExtraInfo() != null) {
            netType = networkInfo.getExtraInfo().toLowerCase();
        } else {
            netType = nType.toLowerCase();
        }
        return netType;
    }

    /**
     * 检测SD卡是否可用
     */
    public static boolean isSDCardOK() {
        String state = Environment.getExternalStorageState();
        // Same test as isVisibilySDCard: the result is true only for the mounted read-write state.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 加载本地图片
     *
     * @param url 本地图片路径
     */
    public static Bitmap getImgFromLocal(String url) {
        Bitmap bmp = null;
        File f = new File(url);
        // Returns null when the file does not exist or when decoding fails. I/O errors are
        // printed, not rethrown.
        if (f.exists()) {
            try {
                FileInputStream fin = new FileInputStream(url);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // RGB_565 stores 2 bytes per pixel instead of 4, so a 1000x1000 image needs about
                // 2 MB instead of 4 MB, at the cost of alpha.
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                // 获取资源图片
                bmp = BitmapFactory.decodeStream(fin, null, opt);
                fin.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    public static Bitmap getRoundBitmap(Drawable drawable, float ratio) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap;
        // The drawable must be a BitmapDrawable. Any other Drawable type throws ClassCastException
        // at this cast.
        BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
        bitmap = bmpDrawable.getBitmap();
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The side of the output square is the shorter edge. For a 200x100 bitmap, size is 100.
        int size = width >= height ? height : width;

        Bitmap output = Bitmap.createBitmap(size, size,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        // 居中截取正方形区域
        int srcLeft = (width - size) / 2;
        int srcTop = (height - size) / 2;
        final int color = 0xffff0000;

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, size, size);
        final RectF rectF = new RectF(rect);
        // The corner radius is the side divided by ratio. With size 100 and ratio 2 the radius is
        // 50, which gives a full circle; larger ratios give smaller corners.
        float roundPx = size / ratio;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the bitmap's pixels only where the opaque rounded rectangle was drawn, so
        // everything outside the rounded shape stays transparent. That is why the shape must be
        // drawn before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, -srcLeft, -srcTop, paint);

        return output;
    }

    /**
     * @param g 等级
     */
    public static int getAppGrade(int g) {
        // Grades 0 to 4 map to their own drawables. Any other value, including negatives and
        // grades above 4, falls through to level5.
        switch (g) {
            case 0:
                return R.drawable.level0;
            case 1:
                return R.drawable.level1;
            case 2:
                return R.drawable.level2;
            case 3:
                return R.drawable.level3;
            case 4:
                return R.drawable.level4;
            default:
                return R.drawable.level5;

        }
    }

    /**
     * 检测是否已经安装了该apk
     *
     * @param packageName 包名
     */
    public boolean checkApkExist(String packageName) {
        boolean bIsExist = false;
        try {
            // A null or empty package name returns false without querying the package manager.
            if (packageName != null && !"".equals(packageName)) {
                // getApplicationInfo throws NameNotFoundException when the package is absent, so
                // reaching the next line means it exists. The flag also covers packages that were
                // uninstalled but whose data was kept.
                mContext.getPackageManager().getApplicationInfo(
                        packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                bIsExist = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            bIsExist = false;
        }

        return bIsExist;
    }

    /**
     * 安装程序
     *
     * @param file 要安装的apk
     */
    public void installApkFile(File file) {
        Log.e("OpenFile", file.getName());
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is required because mContext may not be an Activity, and starting
        // an activity from a non-activity context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    /**
     * 卸载程序
     *
     * @param packageName 要卸载的包名
     */
    public void unInstallApk(String packageName) {
        // Builds a "package:" URI, so "com.example" becomes "package:com.example", and passes it
        // to the system delete action, which shows its own confirmation screen.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        mContext.startActivity(uninstallIntent);
    }

    public static void exitApp(Activity activity) {
        // The first press shows a hint, sets count to 1 and schedules a reset two seconds later. A
        // second press before the reset finishes the activity. The timer cancels itself after one
        // run, so each first press creates one short-lived timer thread.
        if (count < 1) {
            Toast.makeText(activity, "再按一次返回键将退出", 2000).show();
            count++;
            try {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        count = 0;
                        timer.cancel();

                    }
                }, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity.finish();
        }

    }

    /**
     * 验证密码
     * pwd 密码
     *
     * @return the boolean
     */
    public static boolean checkPwdValid(Context context, String pwd){
        boolean isPwd = true;
        // The empty and whitespace-only cases get their own message. Otherwise the trimmed length
        // must be 6 to 18 inclusive, so "12345" fails and "123456" passes.
        if (pwd == null || (pwd.equals("")) || pwd.trim().equals("")) {
            Toast.makeText(context, R.string.pwd_empty, Toast.LENGTH_LONG)
                    .show();
            isPwd = false;
        } else if (pwd.trim().length() < 6 || pwd.trim().length() > 18) {
            Toast.makeText(context, R.string.pwd_len_valid, Toast.LENGTH_LONG)
                    .show();
            isPwd = false;
        }
        return isPwd;
    }

    /**
     * 验证手机号码
     * number 手机号码
     *
     * @return the boolean
     */
    public static boolean checkPhoneNumberValid(Context context, String number){
        boolean isPhoneNumber = false;
        if (number == null || ("".equals(number))) {
            Toast.makeText(context, R.string.phone_num_empty, Toast.LENGTH_LONG)
                    .show();
        } else {
            // Matches exactly 11 digits: a three-character prefix from the listed alternatives,
            // followed by eight more digits. The ^ and $ anchors, together with matches(), reject
            // any extra characters.
            String num = "^(145|147|170|176|177|178|[1][3,5,8][0-9])[0-9]{8}$";

            Pattern pattern = Pattern.compile(num);
            Matcher mc = pattern.matcher(number);
            if (mc.matches() != true) {
                Toast.makeText(context, R.string.phone_num_valid, Toast.LENGTH_LONG)
                        .show();

            } else {
                isPhoneNumber = true;
            }
        }
        return isPhoneNumber;
    }

    /**
     * 验证手机号码:简单验证
     */
    public static boolean checkPhoneNumberValid1(Context context, String number){
        boolean isPhoneNumber = true;
        // No Toast here and context is unused. The trimmed length must be 1 to 15 inclusive, so a
        // 16-character input fails.
        if (number == null || ("".equals(number)) || number.trim().length() <= 0
                || number.trim().length() >= 16) {
            isPhoneNumber = false;
        }
        return isPhoneNumber;

    }

    /**
     * 验证手机号码(海外手机验证)
     */
    public static boolean checkPhoneNumberValidOversea(Context context, String number){
        boolean isPhoneNumber = true;
        if (number == null || ("".equals(number))) {
            Toast.makeText(context, R.string.phone_num_empty, Toast.LENGTH_LONG)
                    .show();
            isPhoneNumber = false;
        } else if (number.trim().length() <= 7
                || number.trim().length() >= 12) {
            Toast.makeText(context, R.string.phone_num_valid, Toast.LENGTH_LONG)
                    .show();
            isPhoneNumber = false;
        }
        return isPhoneNumber;
    }


    /**
     * 验证短信验证码.
     *
     * @param smsCode 短信验证码
     * @return the boolean
     */
    public static boolean checkSmsCodeValid(Context context, String smsCode) {
        boolean ischeckSmsCode = false;
        if (smsCode == null || "".equals(smsCode)) {
            Toast.makeText(context, R.string.sms_code_empty,
                    Toast.LENGTH_LONG).show();
        } else {
            // The code must be exactly 4 characters. The non-digit check is left to
            // checkIsNumValid, which shows its own Toast on failure.
            if (smsCode.length() != 4) {
                Toast.makeText(context, R.string.sms_code_too_long,
                        Toast.LENGTH_LONG).show();
            } else {
                if (checkIsNumValid(context, smsCode)) {
                    ischeckSmsCode = true;
                }
            }

        }
        return ischeckSmsCode;
    }

    /**
     * 验证输入的的数字
     */
    public static boolean checkIsNumValid(Context context, String num) {
        // num must be non-null, because the matcher is built from it directly. The pattern needs
        // at least one digit and only digits, so an empty string fails.
        boolean IsNumValid = true;
        String regEx = "[0-9]+";
        Pattern pattern = Pattern.compile(regEx);
        Matcher mc = pattern.matcher(num);
        if (mc.matches() != true) {
            Toast.makeText(context, R.string.is_no_number, Toast.LENGTH_LONG)
                    .show();
            IsNumValid = false;
        }
        return IsNumValid;
    }

    /**
     * 验证邮箱
     * email 邮箱
     *
     * @return the boolean
     */
    public static boolean checkEmailValid(Context context, String email){
        boolean isEmail = true;
        if (email == null || (email.equals("")) || email.trim().equals("")) {
            Toast.makeText(context, R.string.email_empty, Toast.LENGTH_LONG)
                    .show();
            isEmail = false;
        } else {
            String num = "^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+";
            Pattern pattern = Pattern.compile(num);
            Matcher mc = pattern.matcher(email);
            if (mc.matches() != true) {
                Toast.makeText(context, R.string.email_valid, Toast.LENGTH_LONG)
                        .show();
                isEmail = false;
            }
        }
        return isEmail;
    }

    /**
     * 验证昵称
     * userName 昵称
     *
     * @return the boolean
     */
    public static boolean checkUserNameValid(Context context, String userName)  {
        boolean isUserName = true;
        try {
            if (userName == null || (userName.equals(""))
                    || userName.trim().equals("")) {
                Toast.makeText(context, R.string.user_name_empty,
                        Toast.LENGTH_LONG).show();
                isUserName = false;
            } else {
                // Length is measured in GBK bytes, where ASCII characters take 1 byte and Chinese
                // characters 2. The limit of 20 therefore allows 20 ASCII or 10 Chinese
                // characters.
                if (userName.getBytes("GBK").length > 20) {
                    Toast.makeText(context, R.string.user_name_too_long,
                            Toast.LENGTH_LONG).show();
                    isUserName = false;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding or resource lookup failure is treated as invalid, but no Toast is shown
            // for it.
            isUserName = false;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            isUserName = false;
        }
        return isUserName;
    }

    /**
     * 验证名字
     * userName 名字
     *
     * @return the boolean
     */
    public static boolean checkNameValid(Context context, String userName) {
        boolean isUserName = true;
        try {
            // The byte limit here is 10: 10 ASCII or 5 Chinese characters in GBK. A name over the
            // limit returns at once, without the format check.
            if (userName != null && (userName.getBytes("GBK").length > 10)) {
                Toast.makeText(context, R.string.name_too_long,
                        Toast.LENGTH_LONG).show();
                isUserName = false;
                return isUserName;
            }
            // Allows only digits, ASCII letters and characters in the CJK Unified Ideographs range
            // U+4E00 to U+9FA5. Spaces, punctuation and an empty string fail.
            final String regex = "[\\da-zA-Z\u4e00-\u9fa5]+";
            if (!userName.matches(regex)){
                Toast.makeText(context, R.string.name_unformat, Toast.LENGTH_LONG).show();
                isUserName = false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            isUserName = false;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            isUserName = false;
        }
        return isUserName;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. At
        // density 1.5, 3 dp gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse. At density 1.5, 10 px gives 6.67 + 0.5, which truncates to 7
        // dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int parseDistance(LatLng startLgn, LatLng endLgn){
        // The distance from the map library's DistanceUtil is reduced to a two-way level: 1000 or
        // less gives 17, above 1000 gives 13. If the distance is NaN, both comparisons are false
        // and -1 is returned.
        double disance = DistanceUtil.getDistance(startLgn, endLgn);
        Log.d("disance", "disance = " + disance);
        int level = -1;
        if (disance <= 1000) {
            level= 17;
        } else if (disance > 1000) {
            level =  13;
        }
        return level;
    }

    public  static int parseDistance2(LatLng startLgn, LatLng endLgn ){
        double disance = DistanceUtil.getDistance(startLgn, endLgn);
        // The distance is divided by 5 before it is banded, so the thresholds below apply to one
        // fifth of the real distance. For example, 600 becomes 120, which falls in (75, 150] and
        // gives level 17.
        disance = disance / 5.0;
        Log.d("disance", "disance = " + disance);
        int level = -1;
        // Bands are half-open on the low side: each upper bound is inclusive. Smaller distances
        // give higher levels, from 18 at 75 or less down to 6 above 100000. A NaN distance matches
        // no band and leaves -1.
        if (disance <= 75) {
            level= 18;
        } else if (disance > 75 && disance <= 150) {
            level =  17;
        } else if (disance > 150 && disance <= 250) {
            level= 16;
        } else if (disance > 250 && disance <= 500) {
            level= 15;
        } else if (disance > 500 && disance <= 1000) {
            level= 14;
        } else if (disance > 1000 && disance <= 2500) {
            level= 13;
        } else if (disance > 2500 && disance <= 5000) {
            level= 12;
        } else if (disance > 5000 && disance <= 10000) {
            level= 11;
        } else if (disance > 10000 && disance <= 12500) {
            level= 10;
        } else if (disance > 12500 && disance <= 25000) {
            level= 9;
        }else if (disance > 25000 && disance <= 50000) {
            level= 8;
        }else if (disance > 50000 && disance <= 100000) {
            level= 7;
        }else if (disance > 100000) {
            level= 6;
        }
        return level;
    }

    /**
     * 发送短信
     * @param context
     * @param number 电话号码
     * @param smg 要发送的消息内容
     */
    public static void sendSms(Context context, String number, String smg){
        // The empty-intent PendingIntent is passed as the sent callback, and no delivery callback
        // is given. The message goes to number in a single sendTextMessage call.
        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(), 0);
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(number, null, smg, pi, null);
    }

    /**
     * 坐标转化为百度地图坐标系
     * @param x 经度
     * @param y 纬度
     * @param postion_type 公用：1，gps：其他
     */
    public static LatLng converterBaidu(double x, double y, double postion_type) {
        CoordinateConverter converter = new CoordinateConverter();
        // postion_type is a double compared with 1: exactly 1.0 selects COMMON input coordinates,
        // and any other value selects GPS.
        if (postion_type == 1) {
            converter.from(CoordinateConverter.CoordType.COMMON);
        } else {
            converter.from(CoordinateConverter.CoordType.GPS);
        }
        // LatLng takes latitude first, so y (latitude) and x (longitude) are swapped here. Passing
        // them in the other order would place the point wrongly.
        LatLng sourceLatLng = new LatLng(y, x);
        converter.coord(sourceLatLng);
        LatLng desLatLng = converter.convert();
        return desLatLng;
    }

    /**
     * 检查终端是否需要纠正坐标
     * @param context
     * @param id 终端的id
     * @return boolean 数据库中该终端的need_correct为 1 时返回 true
     */
    public static boolean checkTerminalCorrect(Context context, String id) {
        // Returns false when the terminal is not found or its need_correct value is null or
        // anything other than "1".
        Boolean ret = false;
        if (mSqlTerminalImpl == null) {
            mSqlTerminalImpl = new SQLTerminalImpl(context);
        }
        Terminal terminal = mSqlTerminalImpl.findTerminal(id);
        if (terminal != null) {
            String need_correct = terminal.getNeed_correct();
            if (need_correct != null && need_correct.equals("1")) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 退出所有已授权平台
     */
    public static void exitAuthor(Context context){
        // The SDK is initialised before platforms are looked up. Only the three platforms that
        // report a valid, authorised account have their stored account removed, and null platforms
        // are skipped.
        ShareSDK.initSDK(context);
        Platform qZone = ShareSDK.getPlatform(context, QQ.NAME);
        Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
        Platform sWeibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);

        if(qZone != null && qZone.isValid()){
            qZone.removeAccount();
        }
        if(wechat != null && wechat.isValid()){
            wechat.removeAccount();
        }
        if(sWeibo != null && sWeibo.isValid()){
            sWeibo.removeAccount();
        }
    }

    /**
     * @param context
     * @param px
     * @return 按屏幕宽度来适配480x800的手机尺寸
     */
    public static int adapterPx(Context context, int px) {
        // Scales against a 480-pixel reference width using the width stored by getScreenWidth. On
        // a 720-pixel screen the scale is 1.5, so 100 becomes 150, truncated toward zero for ints.
        float scale = AppConstants.ScreenWidth / 480f;
        int adapterPx = (int) (px * scale);
        return adapterPx;
    }
    /**
     * @param context
     * @param py
     * @return 按屏幕高度来适配480x800的手机尺寸
     */
    public static int adapterPy(Context context, int py) {
        // Scales against an 800-pixel reference height stored by getScreenHeight. On a 1280-pixel
        // screen the scale is 1.6, so 50 becomes 80.
        float scale = AppConstants.ScreenHeight / 800f;
        int adapterPy = (int) (py * scale);
        return adapterPy;
    }

    /**
     * Float overload of adapterPx with the same 480-pixel reference but no truncation, so
     * fractional results are kept.
     */
    public static float adapterPx(Context context, float px) {
        float scale = AppConstants.ScreenWidth / 480f;
        float adapterPx =  px * scale;
        return adapterPx;
    }

    public static int adapter720x1280Px(Context context, int px) {
        // Same width scaling, but against a 720-pixel reference. On a 1080-pixel screen the scale
        // is 1.5.
        float scale = AppConstants.ScreenWidth / 720f;
        int adapterPx = (int) (px * scale);
        return adapterPx;
    }

    public PopupWindow getPopupWindowView(final Activity context, int layoutId){

        final LayoutInflater mLayoutInflater = context.getLayoutInflater();
        // Inflating with a null parent means the layout's root layout parameters are not applied.
        // The size given to the PopupWindow, full width and content height, decides the size
        // instead.
        View customView = mLayoutInflater.inflate(layoutId, null, false);

        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 动画
        popupwindow.setAnimationStyle(R.style.AnimationLRSliding);

        // touching outside the popupwindow does not dismiss it
        popupwindow.setOutsideTouchable(false);
        // popupwindow can get focus
        popupwindow.setFocusable(true);

        // Focusable lets the window receive key events such as back. The window is only configured
        // here; the caller must show it.
        popupwindow.update();

        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (popupwindow != null) {
                    popupwindow.dismiss();
                }
            }
        });
        // touching the content view dismisses the popupwindow
        customView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the content dismisses the window and clears the field, so a later
                // show needs a new call to this method. Returning false lets the touched child
                // views still handle the event.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                return false;
            }
        });

        return popupwindow;
    }
    /**
     * 清除app的用户data(app内部能够清除自己的用户数据)
     * @param packageName
     */
    public static Process clearAppUserData(String packageName){
        // Runs "pm clear <package>" through execRuntimeProcess. The SUCCESS log means only that a
        // process was started; its exit status and output are not read.
        Process p = execRuntimeProcess("pm clear " + packageName);
        if(p == null){
            Log.e("tag", "Clear app data packageName:" + packageName + ", FAILED !");
        } else {
            Log.e("tag", "Clear app data packageName:" + packageName + ", SUCCESS !");
        }
        return p;
    }

    /**
     * 执行系统命令, 返回执行结果
     *
     * @param cmd
     *            需要执行的命令
     */
    public static Process execRuntimeProcess(String cmd) {
        Process p = null;
        try {
            // Returns null when exec throws IOException. Either way the command and the resulting
            // process, or null, are logged.
            p = Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            Log.e("tag", "exec Runtime commond:" + cmd + ", IOException" + e);
            e.printStackTrace();
        }
        Log.e("tag", "exec Runtime commond:" + cmd + ", Process:" + p);
        return p;
    }

    public static void sendMessageServiceBroadcast(Context context, String title, String content){
        sendMessageServiceBroadcast(context, title, content, null);
    }

    public static void sendMessageServiceBroadcast(Context context, String title, String content, String customContent){
        Intent intent = new Intent();
        // The same intent, carrying title, content and customContent extras, either goes out as a
        // broadcast when the service is already running, or is given an explicit MessageService
        // target and used to start the service. Either way the extras reach the service.
        intent.setAction("org.agoo.android.intent.action.RECEIVE");
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("customContent", customContent);
        if (Tools.isServiceRunning(context,
                "com.gartevan.wecare.service.MessageService")) {
            context.sendBroadcast(intent);
        } else {
            intent.setClass(context, MessageService.class);
            context.startService(intent);
        }
    }

    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info= context.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit of the application flags. Any exception while reading
            // them is swallowed, and the result falls back to false.
            return (info.flags& ApplicationInfo.FLAG_DEBUGGABLE)!=0;
        } catch (Exception e) {

        }
        return false;
    }


}
