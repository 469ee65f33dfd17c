package com.fennovel.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fennovel.app.R;
import com.fennovel.app.utils.Constant;
import com.fennovel.httpcrypt.utils.HttpCrypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Small helpers the screens share: sizes, network state, text checks, time formats, request signs.
 */
public class Functions {
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    private static final long HOUR_MILLIS = 60 * 60 * 1000L;
    private static final long MINUTE_MILLIS = 60 * 1000L;
    private static long sLastClickTime;

    // ------------------------------------------------ views and sizes
    public static View findViewById(Activity pActivity, int pId) {
        return pActivity.findViewById(pId);
    }

    public static View findViewById(View pView, int pId) {
        return pView == null ? null : pView.findViewById(pId);
    }

    public static int dip2px(Context pContext, float pDip) {
        return (int) (pDip * pContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context pContext, float pPx) {
        return (int) (pPx / pContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context pContext) {
        DisplayMetrics vMetrics = pContext.getResources().getDisplayMetrics();
        return vMetrics.widthPixels;
    }

    public static int getScreenHeight(Context pContext) {
        DisplayMetrics vMetrics = pContext.getResources().getDisplayMetrics();
        return vMetrics.heightPixels;
    }

    public static void closeIMM(Context pContext, View pView) {
        InputMethodManager vImm = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        vImm.hideSoftInputFromWindow(pView.getWindowToken(), 0);
    }

    /**
     * True when called again within half a second of the last call.
     */
    public static boolean isFastClick() {
        long vNow = System.currentTimeMillis();
        boolean vFast = vNow - sLastClickTime < 500;
        sLastClickTime = vNow;
        return vFast;
    }

    // ------------------------------------------------ device and network
    /**
     * 0: no network, 1: wifi, 2: mobile or another connection.
     */
    public static int getNetworkState(Context pContext) {
        ConnectivityManager vManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo vInfo = vManager == null ? null : vManager.getActiveNetworkInfo();
        if (vInfo == null || !vInfo.isConnected()) {
            return 0;
        }
        return vInfo.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * The phone's id (the Android id: apps can't read the IMEI).
     */
    public static String getIMEI(Context pContext) {
        return Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Whether the app store's app is on the phone, so the user can rate packageName there.
     */
    public static boolean isRateApp(String pPackageName) {
        android.content.Intent vIntent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + pPackageName));
        PackageManager vManager = com.fennovel.app.MainApplication.getInstance().getPackageManager();
        return !vManager.queryIntentActivities(vIntent, 0).isEmpty();
    }

    /**
     * The app's icon written once to a file in the app's files, for sharing.
     */
    public static String getIconPath(Context pContext, String pName) {
        File vFile = new File(pContext.getFilesDir(), pName);
        if (!vFile.exists()) {
            Bitmap vIcon = BitmapFactory.decodeResource(pContext.getResources(), R.drawable.ic_launcher);
            try (FileOutputStream vOut = new FileOutputStream(vFile)) {
                vIcon.compress(Bitmap.CompressFormat.PNG, 100, vOut);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return vFile.getAbsolutePath();
    }

    public static String uri2PathNew(Context pContext, Uri pUri) {
        if ("file".equals(pUri.getScheme())) {
            return pUri.getPath();
        }
        String[] vProjection = {MediaStore.Images.Media.DATA};
        try (Cursor vCursor = pContext.getContentResolver().query(pUri, vProjection, null, null, null)) {
            if (vCursor != null && vCursor.moveToFirst()) {
                return vCursor.getString(vCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }

    /**
     * Writes the image at pSrc as a JPEG, at most 1280 pixels on its longer side, to pDst.
     */
    public static boolean compressImageToJpg(String pSrc, String pDst) {
        BitmapFactory.Options vOptions = new BitmapFactory.Options();
        vOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pSrc, vOptions);
        int vSample = 1;
        while (Math.max(vOptions.outWidth, vOptions.outHeight) / vSample > 1280) {
            vSample *= 2;
        }
        vOptions.inJustDecodeBounds = false;
        vOptions.inSampleSize = vSample;
        Bitmap vBitmap = BitmapFactory.decodeFile(pSrc, vOptions);
        if (vBitmap == null) {
            return false;
        }
        try (FileOutputStream vOut = new FileOutputStream(pDst)) {
            return vBitmap.compress(Bitmap.CompressFormat.JPEG, 80, vOut);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // ------------------------------------------------ language and time zone
    public static String getLanguage(Context pContext) {
        return pContext.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The language as requests send it: language and country, e.g. zh_CN.
     */
    public static String language(Context pContext) {
        Locale vLocale = pContext.getResources().getConfiguration().locale;
        return TextUtils.isEmpty(vLocale.getCountry()) ? vLocale.getLanguage()
                : vLocale.getLanguage() + "_" + vLocale.getCountry();
    }

    public static boolean isEngLanguageLocation(Context pContext) {
        return "en".equals(getLanguage(pContext));
    }

    /**
     * The phone's offset from UTC in hours.
     */
    public static int getTimeZone() {
        return TimeZone.getDefault().getRawOffset() / (int) HOUR_MILLIS;
    }

    // ------------------------------------------------ text checks
    public static boolean isEmpty(String pText) {
        return pText == null || pText.trim().length() == 0;
    }

    public static boolean isEmptys(String... pTexts) {
        for (String vText : pTexts) {
            if (isEmpty(vText)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEquals(String pText1, String pText2) {
        return pText1 != null && pText1.equals(pText2);
    }

    /**
     * True when the text is digits only.
     */
    public static boolean isDigit(String pText) {
        return pText != null && pText.matches("[0-9]+");
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isMobileNO(String pText) {
        return pText != null && pText.matches("1[3-9][0-9]{9}");
    }

    /**
     * An account is a mobile number, or for maps outside China (google) an e-mail address.
     */
    public static boolean accountMatch(String pMapType, String pAccount) {
        if ("google".equals(pMapType)) {
            return pAccount != null && pAccount.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
        }
        return isMobileNO(pAccount);
    }

    /**
     * The shared trial account (LoginActivity logs in with it) may look but not change.
     */
    public static boolean isTasteAccount(Context pContext) {
        String vTaste = Constant.MAP_TYPE.equals("google") ? "test123" : "taste";
        return vTaste.equalsIgnoreCase(SharedPre.getInstance(pContext).getAccount());
    }

    // ------------------------------------------------ times
    public static String formatLongToStr(long pMillis, String pPattern) {
        return new SimpleDateFormat(pPattern, Locale.getDefault()).format(pMillis);
    }

    public static String longToDateFormat1(long pMillis) {
        return formatLongToStr(pMillis, "yyyy-MM-dd");
    }

    public static String longToDateFormat2(long pMillis) {
        return formatLongToStr(pMillis, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * yyyyMMddHHmmss to milliseconds; 0 when the text doesn't parse.
     */
    public static long strToMillis(String pTime) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(pTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A time span in milliseconds (as text) in days, hours and minutes; empty for null, "null" or
     * text that is no number.
     */
    public static String getIdelTiem(String pMillis) {
        if (isEmpty(pMillis) || "null".equals(pMillis)) {
            return "";
        }
        long vMillis;
        try {
            vMillis = Long.parseLong(pMillis.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        LanguageUtil vLanguage = LanguageUtil.getInstance();
        StringBuilder vText = new StringBuilder();
        if (vMillis >= DAY_MILLIS) {
            vText.append(vMillis / DAY_MILLIS).append(vLanguage.getString("command_day"));
        }
        if (vMillis % DAY_MILLIS >= HOUR_MILLIS) {
            vText.append(vMillis % DAY_MILLIS / HOUR_MILLIS).append(vLanguage.getString("command_hour"));
        }
        vText.append(vMillis % HOUR_MILLIS / MINUTE_MILLIS).append(vLanguage.getString("command_minute"));
        return vText.toString();
    }

    /**
     * Seconds as hours, minutes and seconds in words.
     */
    public static String secToTime(int pSeconds, Context pContext) {
        LanguageUtil vLanguage = LanguageUtil.getInstance();
        StringBuilder vText = new StringBuilder();
        if (pSeconds >= 3600) {
            vText.append(pSeconds / 3600).append(vLanguage.getString("command_hour"));
        }
        if (pSeconds >= 60) {
            vText.append(pSeconds % 3600 / 60).append(vLanguage.getString("command_minute"));
        }
        vText.append(pSeconds % 60).append(vLanguage.getString("command_second"));
        return vText.toString();
    }

    /**
     * Seconds as HH:mm:ss.
     */
    public static String secToTime1(int pSeconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", pSeconds / 3600, pSeconds % 3600 / 60, pSeconds % 60);
    }

    // ------------------------------------------------ requests
    /**
     * The sign of a request's parameters, as the request path signs them (HttpCrypto).
     */
    public static String generateSign(Context pContext, Map<String, String> pParams) {
        return HttpCrypto.getInstance(pContext).signTopRequest2(pParams);
    }
}
