/*
 * Collects facts about the device, the app and the network into one static map keyed by the Info
 * constants, and serves them through get. init fills each key only while it is empty; most values
 * are computed on the spot, but the ad ids, OAID and App Set ID are written later by callbacks, so
 * get can return "" or null until those arrive. get checks the consent flags before handing out
 * the advertising id and the Firebase instance id, and it computes IP and language on every call.
 * The device id is looked up in a file, then in shared preferences, then from UnionUUID, and
 * setDeviceId writes a new id to memory, preferences and the file.
 */
package com.dalrevex.sdk.common.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.adid.AdIdClient;
import com.dalrevex.sdk.common.uuid.EfunUUID;
import com.dalrevex.sdk.common.uuid.UnionUUID;
import com.dalrevex.sdk.storage.LanguageStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

public class Device {
    /**
     * Leading-dot name that getDevicesFile uses both on external storage and in the app's internal
     * files directory.
     */
    private final static String DEVICES_FILE_NAME = ".DEVICES";
    /**
     * Both consent flags start as true, so gated values are served until a setter turns them off,
     * and get reads them only when UNION_CONSENT_TYPE metadata is set.
     */
    private static boolean isGrantedAdStorage = true;
    private static boolean isGrantedAnalyticsStorage = true;

    /**
     * Shared cache that init, the setters and the asynchronous callbacks all write into; a plain
     * HashMap with room for 100 entries, holding at most the 33 Info keys.
     */
    private final static HashMap<Integer, String> INFO = new HashMap<>(100);
    /**
     * Returns the cached value for an Info key, with a few keys computed live or gated by consent;
     * a key that nothing has put yet returns null, and an int outside the handled cases throws
     * IllegalArgumentException.
     */
    public static String get(@Info int key) {
        switch (key) {
            case Info.ADVERTISING_ID:
                // Without a configured consent type the value is returned as is
                if (LifecycleCallback.CREATE.getApplicationContext() != null &&
                        TextUtils.isEmpty(MetaData.getInstance(LifecycleCallback.CREATE.getApplicationContext()).getValue("UNION_CONSENT_TYPE"))) {
                    return INFO.get(key);
                }
                // With a consent type configured, a denied flag yields "" rather than null, so
                // callers cannot tell a denial from a value that has not arrived yet.
                if (isGrantedAdStorage) {
                    return INFO.get(key);
                } else {
                    return "";
                }
            case Info.LANGUAGE:
                // Read from LanguageStorage on every call and never cached in INFO, unlike the
                // Locale-based getLanguage.
                return LanguageStorage.getGameLanguage(LifecycleCallback.CREATE.getApplicationContext());
            case Info.ANDROID_ID:
            case Info.OAID:
            case Info.SERIAL:
            case Info.SDK_VERSION:
            case Info.DEVICE_ID:
            case Info.IMEI:
            case Info.PHONE_RESOLUTION:
            case Info.MANUFACTURER:
            case Info.PHONE_BRAND:
            case Info.SIM_OPERATOR_NAME:
            case Info.APP_NAME:
            case Info.VERSION_NAME:
            case Info.VERSION_CODE:
            case Info.EFUN_DEVICE_ID:
            case Info.CPU_NAME:
            case Info.CPU_CORE:
            case Info.CPU_HZ:
            case Info.RAM:
            case Info.IS_HARMONY:
            case Info.LAST_OPEN_PHONE_TIME:
            case Info.APPSFLYER_UID:
            case Info.OS_TYPE:
            case Info.SYSTEM_RAM:
            case Info.SYSTEM_ROM:
            case Info.CPU_SUPPORTED_ABI:
            case Info.AAID:
            case Info.APP_SET_ID:
            case Info.APP_USE_RAM:
                // Plain lookups; AAID, APPSFLYER_UID and FIREBASE_APP_INSTANCE_ID are put only
                // through their setters, and APP_USE_RAM only by getAppUseRam, so they stay null
                // until those run.
                return INFO.get(key);
            case Info.AD_ID:
                // AD_ID is served without any consent check, unlike ADVERTISING_ID above.
                return INFO.get(key);
            case Info.FIREBASE_APP_INSTANCE_ID:
                // Without a configured consent type the value is returned as is
                if (LifecycleCallback.CREATE.getApplicationContext() != null &&
                        TextUtils.isEmpty(MetaData.getInstance(LifecycleCallback.CREATE.getApplicationContext()).getValue("UNION_CONSENT_TYPE"))) {
                    return INFO.get(key);
                }
                if (isGrantedAnalyticsStorage) {
                    return INFO.get(key);
                } else {
                    return "";
                }
            case Info.IP:
                // Recomputed on every call so that a change of network shows up; nothing is
                // cached.
                return getIpAddress();
            default:
                throw new IllegalArgumentException("Info Key invalid");
        }
    }

    /**
     * Returns true only when the permission is granted to the caller or to this process; any
     * exception, including a null context, is caught, logged when it has a message, and turns into
     * false.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        try {
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        } catch (Exception e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.e("Union", e.getMessage());
            }
        }
        return result;
    }

    /**
     * Walks the interfaces in enumeration order and returns the first IPv4 address that is not
     * loopback; IPv6 addresses are skipped, and "" comes back when nothing matches or enumeration
     * throws.
     */
    private static String getIpAddress() {
        String host = "";
        try {

            Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
            network:
            while (enNetI.hasMoreElements()) {
                NetworkInterface netI = enNetI.nextElement();
                Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress address = enumIpAddr.nextElement();
                    if (address instanceof Inet4Address) {
                        if (!address.isLoopbackAddress()) {
                            host = address.getHostAddress();
                            // The labelled break leaves both loops at once, so the first match
                            // wins and is not overwritten by a later interface.
                            break network;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return host;
    }

    private static void getAdId(final Context context) {
        // Putting "" first makes the key non-null straight away; because init tests with isEmpty,
        // a call that comes before the callback fires asks again.
        INFO.put(Info.AD_ID, "");
        try {
            AdIdClient.getGpsAdId(context, "10002", new Continuation<String, Void>() {
                @Override
                public Void then(Task<String> task) throws Exception {
                    String adId = task.getResult();
                    // Runs whenever AdIdClient finishes, after this method has returned;
                    // task.getResult() may be null, and init treats null as empty too.
                    INFO.put(Info.AD_ID, adId);
                    return null;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as getAdId, but the request is made with the game id from MetaData and the result
     * fills ADVERTISING_ID, the key that get gates on ad-storage consent.
     */
    private static void getAdvertisingId(final Context context) {
        String gameId = MetaData.getInstance(context).getGameId();
        INFO.put(Info.ADVERTISING_ID, "");
        try {
            AdIdClient.getGpsAdId(context, gameId, new Continuation<String, Void>() {
                @Override
                public Void then(Task<String> task) throws Exception {
                    String adId = task.getResult();
                    INFO.put(Info.ADVERTISING_ID, adId);
                    return null;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Measures this process's memory on a background thread and stores the formatted result in
     * APP_USE_RAM on the UI thread; the return value is whatever INFO holds when the last line
     * runs, so a fresh measurement is seen by later calls.
     */
    public static String getAppUseRam(final Context context) {
        Task.callInBackground(new Callable<String>() {
            public String call() throws Exception {
                long usedMemory = 0;
                String format = "unknown";
                try {
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    try {
                        // getTotalPss reports kilobytes, which is why the value is multiplied by
                        // 1024 before formatting; for example 150000 KB becomes 153600000 bytes.
                        Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
                        if (memInfo.length > 0) {
                            usedMemory = memInfo[0].getTotalPss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    format = SizeFormat.format(usedMemory * 1024);
                } catch (Exception e2) {
                }
                return format;
            }
        }).continueWith(new Continuation<String, Void>() {
            public Void then(Task<String> task) throws Exception {
                INFO.put(Info.APP_USE_RAM, task.getResult());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

        return get(Info.APP_USE_RAM);
    }

    public static String getAndroidId(Context context) {
        try {
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // This value is shared by many devices and is not a usable id
            return !"9774d56d682e549c".equals(androidID) ? androidID : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Resolves the label through its resource id; a label given as a literal string has labelRes
     * 0, getString then throws, and "" is returned.
     */
    private static String getAppName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int stringId = pInfo.applicationInfo.labelRes;
            return context.getResources().getString(stringId);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Asynchronous and success-only: a failure or a null info leaves APP_SET_ID absent, so the
     * next init call requests it again.
     */
    public static void getAppSetId(Context context) {
        AppSet.getClient(context).getAppSetIdInfo().addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
            @Override
            public void onSuccess(AppSetIdInfo appSetIdInfo) {
                if (appSetIdInfo != null) {
                    INFO.put(Info.APP_SET_ID, appSetIdInfo.getId());
                }
            }
        });
    }

    /**
     * Reports the memory the system currently counts as available, in bytes passed to SizeFormat,
     * or "unknown" if the service call throws.
     */
    public static String getAvailMemory(Context context) {
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return SizeFormat.format(mi.availMem);
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Returns the charge as a percentage from 0 to 100; below Lollipop or on any exception it
     * returns 0, so 0 also means unknown.
     */
    public static int getBattery(Context context) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }
        } catch (Exception e) {
        }

        return 0;
    }

    public static String getBootTime() {
        try {
            // Wall-clock time minus time since boot gives the boot moment in epoch seconds; for
            // example 1700000000000 ms minus 3600000 ms, divided by 1000, gives "1699996400".
            return String.valueOf((System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000);
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static String getBuildSerial(Context context) {
        String serial = "";
        try {
            // On O and later getSerial is used only when READ_PHONE_STATE is granted; otherwise
            // the Build.SERIAL field is read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Device.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
            // The placeholder "unknown" is turned into "", and any exception also leaves "", so
            // callers see a single empty value for all failures.
            if ("unknown".equals(serial)) {
                serial = "";
            }
        } catch (Exception e) {
        }
        return serial;
    }

    /**
     * Counts the per-core directories that CPU_FILTER accepts; if listFiles returns null the
     * NullPointerException is caught and "0" is returned.
     */
    public static String getCpuCore() {
        int cpuCoreNum = 0;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(CPU_FILTER);
            cpuCoreNum = files.length;
        } catch (Exception e) {
        }
        return cpuCoreNum + "";
    }

    public static String getCpuHz() {
        String hz;
        // The file holds the top frequency in kHz, so dividing by 1000 gives MHz; for example
        // 2841600 becomes "2841.6". String.format uses the default locale, so the separator can be
        // a comma.
        try (BufferedReader br = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            int maxFreq = Integer.parseInt(br.readLine());
            double result = maxFreq / 1000.0;
            hz = String.format("%.1f", result);
        } catch (Exception e) {
            // The fallback spelling "UnKnow" differs from the "unknown" used elsewhere in this
            // class, which matters to any caller that compares strings.
            hz = "UnKnow";
        }
        return hz;
    }

    // Matches the per-core directories cpu0, cpu1, ...
    private final static FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Only characters after the "cpu" prefix must be digits, so "cpu0" and "cpu12" pass,
            // "cpufreq" and "cpuidle" fail, and the bare name "cpu" passes because the loop has
            // nothing to check.
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Scans /proc/cpuinfo for the first line containing "Hardware" and returns the text after its
     * first colon without trimming, so a line "Hardware\t: X" yields " X"; it returns "unknown"
     * when no such line exists or reading fails.
     */
    public static String getCpuName() {
        String result = "unknown";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            String text;
            while ((text = br.readLine()) != null) {
                if (text.contains("Hardware")) {
                    // The limit keeps an empty value after the ':' as "".
                    result = text.split(":", -1)[1];
                    break;
                }
            }
        } catch (IOException e) {
        } finally {
            // Both readers are closed in finally so that the file is released even when readLine
            // throws partway through.
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Lookup order is the devices file, then the id saved by setDeviceId in preferences, then a
     * UUID from UnionUUID; an empty string at either stored level counts as absent and falls
     * through.
     */
    public static String getDeviceId(Context context) {
        String device_id = readDeviceId(context);
        if (!TextUtils.isEmpty(device_id)) {
            return device_id;
        }

        SharedPreferences prefs = context.getSharedPreferences("union.device_id.xml", Context.MODE_PRIVATE);
        device_id = prefs.getString("service_device_id", null);
        if (!TextUtils.isEmpty(device_id)) {
            return device_id;
        }

        return UnionUUID.getUuid(context);
    }

    /**
     * External storage is used while it is mounted and the internal files directory otherwise; on
     * an exception it returns null, and readDeviceId's FileInputStream then throws and is caught.
     */
    private static File getDevicesFile(Context context) {

        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return new File(Environment.getExternalStorageDirectory(), DEVICES_FILE_NAME);
            } else {
                return new File(context.getFilesDir(), DEVICES_FILE_NAME);
            }
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Needs READ_PHONE_STATE and a TelephonyManager; on O and later getImei is called by
     * reflection first and then directly if that gave nothing, and older releases use getDeviceId.
     * Any miss or null ends as "".
     */
    private static String getIMEI(Context context) {
        String imei = "";
        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && Device.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            Method getImei = tm.getClass().getMethod("getImei");
                            getImei.setAccessible(true);
                            imei = (String) getImei.invoke(tm);
                        } catch (Exception e) {
                            Log.w("Union", "getIMEI." + e);
                            imei = "";
                        }
                        if (TextUtils.isEmpty(imei)) {
                            imei = tm.getImei();
                        }
                    } else {
                        imei = tm.getDeviceId();
                    }
                }
            } catch (Exception e) {
                Log.w("Union", "No IMEI " + e.getMessage());
            }
        }
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        return "";
    }

    public static String getLanguage() {
        try {
            // Joins language and country with an underscore, for example "en_US"; a locale with no
            // country gives "en_".
            return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        } catch (Exception e) {
            return "en_US";
        }
    }

    /**
     * Returns "wifi", a generation label from translateNetworkCodeToString, "mobile" or "unknown";
     * without ACCESS_NETWORK_STATE, with no active network, or on a transport that is neither wifi
     * nor cellular the result is "unknown".
     */
    public static String getNetworkType(Context context) {
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Before Q the type of the active NetworkInfo decides; from Q on the active
                // network's capabilities are read, and they must include INTERNET before any
                // transport is checked.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                    if (connectivityManager != null) {
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        if (networkInfo != null) {
                            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                return "wifi";
                            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                return translateNetworkCodeToString(networkInfo.getSubtype());
                            }
                        }
                    }
                } else {
                    if (connectivityManager != null) {
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                        if (capabilities != null) {
                            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                    return "wifi";
                                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                    // Reading the data network type needs READ_PHONE_STATE;
                                    // without it a cellular link is reported only as "mobile".
                                    if (telephonyManager != null && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                        return translateNetworkCodeToString(telephonyManager.getDataNetworkType());
                                    } else {
                                        return "mobile";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return "unknown";
    }

    /**
     * Buckets a TelephonyManager network type into "2G", "3G", "4G" or "5G"; every unlisted code,
     * including NETWORK_TYPE_UNKNOWN, falls to "mobile".
     */
    private static String translateNetworkCodeToString(int networkCode) {
        switch (networkCode) {
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "mobile";
        }
    }

    /**
     * Calls a static getOsBrand through reflection, passing the Class object as the ignored
     * receiver; when the class or method is missing the exception is caught and "android" is
     * returned.
     */
    public static String getOSType() {
        try {
            Class buildEx = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildEx.getMethod("getOsBrand").invoke(buildEx);
            return "harmony".equals(osBrand) ? "harmony" : "android";
        } catch (Exception e) {
            return "android";
        }
    }

    private static void getOaid(final Context context) {
        // Preset to "" so the key exists; it stays "" unless the platform check below passes and
        // the callback delivers a value.
        INFO.put(Info.OAID, "");
        String platform = MetaData.getInstance(context).getValue("UNION_PLATFORM");
        if (TextUtils.isEmpty(platform)) {
            return;
        }

        // Only one UNION_PLATFORM value, compared after toLowerCase with the default locale,
        // triggers the OAID request; an empty or other platform leaves OAID "".
        if (platform.toLowerCase().equals("huawei")) {
            try {
                AdIdClient.getOaId(context, new Continuation<String, Void>() {
                    @Override
                    public Void then(Task<String> task) throws Exception {
                        String oaid = task.getResult();
                        INFO.put(Info.OAID, oaid);
                        return null;
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    public static String getPhoneResolution(Context context) {
        try {
            Point outSize = new Point();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // getRealSize includes system decorations, so this is the full panel as
            // "width*height", for example "1080*2400", unlike getVisibleResolution.
            wm.getDefaultDisplay().getRealSize(outSize);
            return outSize.x + "*" + outSize.y;
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static String getRam() {
        String result = "unknown";
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr);
            // Only the first line of /proc/meminfo is read; the text from "MemTotal:" on is
            // stripped of every non-digit, so "MemTotal:  3809456 kB" becomes "3809456", a count
            // of kB.
            String text = br.readLine();
            result = text.substring(text.indexOf("MemTotal:"));
            result = result.replaceAll("\\D+", "");
            br.close();
        } catch (IOException e) {
            result = "unknown";
        }
        return result;
    }

    public static String getSimOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns the name the SIM reports, which may be empty with no SIM; "unknown" appears
            // only when the lookup throws.
            return tm.getSimOperatorName();
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Total RAM in bytes as a plain number; unlike its neighbours this method has no catch, so a
     * failure propagates to the caller, which in practice is init.
     */
    public static String getSystemTotalRam(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return String.valueOf(mi.totalMem);
    }

    public static String getSystemTotalRom() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            // Block size times block count gives the total bytes of the data partition; for
            // example 4096 × 30000000 = 122880000000.
            return String.valueOf(blockSize * totalBlocks);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTimeZone() {
        try {
            // ZONE_OFFSET is the raw offset in milliseconds without daylight saving; integer
            // division truncates, so +5:30 (19800000 ms) becomes "5" and -3:30 becomes "-3".
            return (Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET) / 60 / 60 / 1000) + "";
        } catch (Exception e) {
            return "0";
        }
    }

    private static String getVersionCode(Context context) {

        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(

                    context.getPackageName(), 0);

            // versionCode is appended to an empty string to give a decimal string; "0" comes back
            // when the package lookup throws.
            return info.versionCode + "";

        } catch (Exception e) {

            return "0";
        }
    }

    private static String getVersionName(Context context) {

        PackageManager manager = context.getPackageManager();

        try {

            PackageInfo info = manager.getPackageInfo(

                    context.getPackageName(), 0);

            // The name declared in the manifest is returned as is; "" comes back only when the
            // package lookup throws.
            return info.versionName;

        } catch (Exception e) {

            return "";
        }
    }

    /**
     * Uses the metrics from Screen.getDisplayMetrics as "width*height", in contrast to the real
     * panel size from getPhoneResolution.
     */
    public static String getVisibleResolution(Context context) {
        try {
            DisplayMetrics dm = Screen.getDisplayMetrics(context);
            return dm.widthPixels + "*" + dm.heightPixels;
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Safe to call again: each key is filled only while it is null or empty, so earlier values are
     * kept and only missing ones are retried; SDK_VERSION alone is overwritten every time.
     */
    public static void init(Context context, String sdkVersion) {
        // These three start asynchronous requests and return at once; their keys hold "" until the
        // callbacks write results.
        if (TextUtils.isEmpty(INFO.get(Info.ADVERTISING_ID))) getAdvertisingId(context);

        if (TextUtils.isEmpty(INFO.get(Info.AD_ID))) getAdId(context);

        if (TextUtils.isEmpty(INFO.get(Info.OAID))) getOaid(context);

        if (TextUtils.isEmpty(INFO.get(Info.APP_NAME))) {
            INFO.put(Info.APP_NAME, getAppName(context));
        }
        if (TextUtils.isEmpty(INFO.get(Info.VERSION_NAME))) {
            INFO.put(Info.VERSION_NAME, getVersionName(context));
        }
        if (TextUtils.isEmpty(INFO.get(Info.VERSION_CODE))) {
            INFO.put(Info.VERSION_CODE, getVersionCode(context));
        }
        if (TextUtils.isEmpty(INFO.get(Info.ANDROID_ID))) {
            INFO.put(Info.ANDROID_ID, getAndroidId(context));
        }
        if (TextUtils.isEmpty(INFO.get(Info.DEVICE_ID))) {
            // DEVICE_ID goes through file, preferences and UUID here, and EFUN_DEVICE_ID is filled
            // next so that setEfunDeviceId has something to copy.
            INFO.put(Info.DEVICE_ID, getDeviceId(context));
        }
        if (TextUtils.isEmpty(INFO.get(Info.EFUN_DEVICE_ID))) {
            INFO.put(Info.EFUN_DEVICE_ID, EfunUUID.getUuid(context));
        }
        if (TextUtils.isEmpty(INFO.get(Info.SERIAL))) {
            INFO.put(Info.SERIAL, getBuildSerial(context));
        }
        if (TextUtils.isEmpty(INFO.get(Info.IMEI))) {
            INFO.put(Info.IMEI, getIMEI(context));
        }
        if (TextUtils.isEmpty(INFO.get(Info.PHONE_RESOLUTION))) {
            INFO.put(Info.PHONE_RESOLUTION, getPhoneResolution(context));
        }
        if (TextUtils.isEmpty(INFO.get(Info.MANUFACTURER))) {
            INFO.put(Info.MANUFACTURER, Build.MANUFACTURER);
        }
        if (TextUtils.isEmpty(INFO.get(Info.PHONE_BRAND))) {
            INFO.put(Info.PHONE_BRAND, Build.BRAND);
        }
        if (TextUtils.isEmpty(INFO.get(Info.SIM_OPERATOR_NAME))) {
            INFO.put(Info.SIM_OPERATOR_NAME, getSimOperatorName(context));
        }
        if (TextUtils.isEmpty(INFO.get(Info.CPU_NAME))) {
            INFO.put(Info.CPU_NAME, getCpuName());
        }
        if (TextUtils.isEmpty(INFO.get(Info.CPU_SUPPORTED_ABI)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Arrays.toString gives "[arm64-v8a, armeabi-v7a]", and the substring drops the
            // brackets to leave "arm64-v8a, armeabi-v7a"; below Lollipop the key stays absent.
            String supportABIS = Arrays.toString(Build.SUPPORTED_ABIS);
            INFO.put(Info.CPU_SUPPORTED_ABI, supportABIS.substring(1, supportABIS.length() - 1));
        }
        if (TextUtils.isEmpty(INFO.get(Info.CPU_CORE))) {
            INFO.put(Info.CPU_CORE, getCpuCore());
        }
        if (TextUtils.isEmpty(INFO.get(Info.CPU_HZ))) {
            INFO.put(Info.CPU_HZ, getCpuHz());
        }
        if (TextUtils.isEmpty(INFO.get(Info.RAM))) {
            INFO.put(Info.RAM, getRam());
        }
        if (TextUtils.isEmpty(INFO.get(Info.IS_HARMONY))) {
            INFO.put(Info.IS_HARMONY, isHarmonyOS());
        }
        if (TextUtils.isEmpty(INFO.get(Info.LAST_OPEN_PHONE_TIME))) {
            INFO.put(Info.LAST_OPEN_PHONE_TIME, getBootTime());
        }
        if (TextUtils.isEmpty(INFO.get(Info.OS_TYPE))) {
            INFO.put(Info.OS_TYPE, getOSType());
        }
        if (TextUtils.isEmpty(INFO.get(Info.SYSTEM_RAM))) {
            INFO.put(Info.SYSTEM_RAM, getSystemTotalRam(context));
        }
        if (TextUtils.isEmpty(INFO.get(Info.SYSTEM_ROM))) {
            INFO.put(Info.SYSTEM_ROM, getSystemTotalRom());
        }
        if (TextUtils.isEmpty(INFO.get(Info.APP_SET_ID))) {
            // Starts the App Set request; the id lands in INFO only when the success listener
            // fires.
            getAppSetId(context);
        }

        INFO.put(Info.SDK_VERSION, sdkVersion);
    }

    /**
     * Same reflective brand check as getOSType, but answers "yes" or "no" for the IS_HARMONY key.
     */
    public static String isHarmonyOS() {
        try {
            Class buildEx = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildEx.getMethod("getOsBrand").invoke(buildEx);
            return "harmony".equals(osBrand) ? "yes" : "no";
        } catch (Exception e) {
            return "no";
        }
    }

    /**
     * Reads the whole devices file as UTF-8, one char at a time, and returns it; it returns null
     * without WRITE_EXTERNAL_STORAGE or on any error, and "" for an empty file, which getDeviceId
     * treats as absent.
     */
    private static String readDeviceId(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            Logger.print("Device - readDeviceId", "已经有android.permission.WRITE_EXTERNAL_STORAGE权限");
            File deviceFile = getDevicesFile(context);
            StringBuffer sb = new StringBuffer();
            try {
                FileInputStream inputStream = new FileInputStream(deviceFile);
                int i = -1;
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8.name());
                BufferedReader reader = new BufferedReader(inputStreamReader);
                while ((i = reader.read()) > -1) {
                    sb.append((char) i);
                }
                reader.close();
                return sb.toString();
            } catch (Exception e) {
            }
            return null;
        } else {
            Logger.print("Device - readDeviceId", "没有android.permission.WRITE_EXTERNAL_STORAGE权限，需要申请");
            return null;
        }

    }

    /**
     * Overwrites the devices file with the id in UTF-8; without WRITE_EXTERNAL_STORAGE, or on any
     * write error, nothing is saved and only the log line is printed.
     */
    private static void saveDeviceId(String deviceId, Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Logger.print("Device - saveDeviceId", "已经有android.permission.WRITE_EXTERNAL_STORAGE权限");
            File deviceFile = getDevicesFile(context);
            try {
                FileOutputStream fos = new FileOutputStream(deviceFile);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos, StandardCharsets.UTF_8.name());
                outputStreamWriter.write(deviceId);
                outputStreamWriter.close();
            } catch (Exception e) {
            }
        } else {
            Logger.print("Device - saveDeviceId", "没有android.permission.WRITE_EXTERNAL_STORAGE权限，需要申请");
        }
    }

    public static void setAAid(String aaid) {
        Logger.print("Device - setAAid", "设置aaid");
        // Later calls replace the earlier value; get serves AAID without any consent check.
        INFO.put(Info.AAID, aaid);
    }

    /**
     * Stored as given; get serves it only while analytics consent is granted, or when no consent
     * type is configured.
     */
    public static void setAppInstanceId(String appInstanceId) {
        INFO.put(Info.FIREBASE_APP_INSTANCE_ID, appInstanceId);
    }

    public static void setAppsFlyerUid(String appsFlyerUid) {
        INFO.put(Info.APPSFLYER_UID, appsFlyerUid);
    }

    /**
     * Updates the in-memory id, then preferences with apply, which writes in the background, and
     * then the devices file if permission allows, so all three lookups in getDeviceId agree.
     */
    public static void setDeviceId(Context context, String device_id) {
        INFO.put(Info.DEVICE_ID, device_id);

        SharedPreferences prefs = context.getSharedPreferences("union.device_id.xml", Context.MODE_PRIVATE);
        prefs.edit().putString("service_device_id", device_id).apply();

        saveDeviceId(device_id, context);
    }

    /**
     * Copies EFUN_DEVICE_ID over DEVICE_ID in memory only, without writing to preferences or the
     * file; it does nothing when the value is empty or null, as before init.
     */
    public static void setEfunDeviceId() {
        String efunDeviceId = get(Info.EFUN_DEVICE_ID);
        if (!TextUtils.isEmpty(efunDeviceId)) INFO.put(Info.DEVICE_ID, efunDeviceId);
    }

    /**
     * Takes effect on the next get of ADVERTISING_ID; cached values are not cleared.
     */
    public static void setIsGrantedAdStorage(boolean isGrantedAdStorage) {
        Device.isGrantedAdStorage = isGrantedAdStorage;
    }

    /**
     * Takes effect on the next get of FIREBASE_APP_INSTANCE_ID; cached values are not cleared.
     */
    public static void setIsGrantedAnalyticsStorage(boolean isGrantedAnalyticsStorage) {
        Device.isGrantedAnalyticsStorage = isGrantedAnalyticsStorage;
    }

    /**
     * Source-only annotation that marks int parameters as Info keys; its 33 constants take each
     * value from 1 to 33 exactly once and serve as the INFO map keys.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Info {
        int ANDROID_ID = 2;
        int OAID = 8;
        int SERIAL = 9;
        int SDK_VERSION = 13;
        int DEVICE_ID = 4;
        int IMEI = 6;
        int PHONE_RESOLUTION = 15;
        int MANUFACTURER = 16;
        int PHONE_BRAND = 17;
        int SIM_OPERATOR_NAME = 18;
        int APP_NAME = 1;
        int VERSION_NAME = 10;
        int VERSION_CODE = 11;
        int EFUN_DEVICE_ID = 12;
        int ADVERTISING_ID = 3;
        int AD_ID = 14;
        int IP = 5;
        int LANGUAGE = 7;
        int CPU_NAME = 19;
        int CPU_HZ = 21;
        int CPU_CORE = 20;
        int RAM = 22;
        int IS_HARMONY = 23;
        int LAST_OPEN_PHONE_TIME = 24;
        int APPSFLYER_UID = 25;
        int OS_TYPE = 26;
        int SYSTEM_RAM = 27;
        int SYSTEM_ROM = 28;
        int CPU_SUPPORTED_ABI = 29;
        int APP_SET_ID = 30;
        int AAID = 31;
        int FIREBASE_APP_INSTANCE_ID = 32;
        int APP_USE_RAM = 33;
    }

}
