/*
 * Static helpers for device identity, locale, telephony and environment checks. The identifier
 * methods layer their lookups: a key-value cache (PPDataCacheManager) first, then files in the
 * app's own storage, then data from other installed apps, and a new random UUID last. Values found
 * in a later layer are written back to the earlier ones, so later calls usually stop at the cache.
 * getUdid turns a uuid and a device id into a SHA-1 hex string. The remaining methods read Locale,
 * TelephonyManager, Build and the file system to report language, country, phone number, root
 * status and emulator status.
 */
package com.brareno.device.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPFileUtil;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.LocalCd;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class PPDeviceUtil {
    private static PPLogger logger = PPLoggerManager.getLogger(PPDeviceUtil.class);
    /**
     * Compared with ProviderInfo.name, the provider class name, of other installed packages in
     * getUuidFromOtherApp.
     */
    private static final String CONTENTS_PROVIDER_NAME = "com.brareno.ui.internal.PPProvider";
    /**
     * Formatted with a matching provider's authority to give the uri that is queried for its uuid
     * rows.
     */
    private static final String PP_CONTENT_UUID_URI = "content://%s/uuid";

    /**
     * Cache key for the value returned by getShareUuid. The public key below belongs to
     * getShareUuid_share, and the alone key to the per-app uuid.
     */
    private static final String KEY_DEVICE_UUID = "pp_uuid";
    public static final String KEY_DEVICE_UUID_SHARE = "pp_uuid_share";
    private static final String KEY_DEVICE_ALONE_UUID = "pp_alone_uuid";
    private static final String KEY_DEVICE_ID = "pp_device_id";
    /**
     * Appended last to the hashed input in getUdid.
     */
    private static final String DEVICE_ID_SALT = "BrareNo!";

    private static final String FILE_NAME_DEVICE_UUID_SHARE = "brareno_share.uuid";
    private static final String FILE_NAME_DEVICE_UUID_SHARE_BACKUP = "brareno_share_backup.uuid";
    private static final String FILE_NAME_DEVICE_UUID = "brareno.uuid";

    /**
     * 단말의 언어 출력
     *
     * @return language code
     */
    public static String getDeviceLanguage() {
        return Locale.getDefault().toString();
    }

    /**
     * Any exception, including a missing vibrator service, is only logged, so callers never see a
     * failure.
     */
    public static void vibrate(Context context, long miliseconds) {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(miliseconds);
        } catch (Exception e) {
            logger.w("vibrate failed ", e);
        }
    }

    /**
     * Lookup order is cache, own file, another app's file, then a new random UUID. The own file is
     * written only when the value did not come from it. A write failure is logged without stopping
     * the cache update, so after a cache miss the cache always holds the returned value.
     */
    public static String getShareUuid(Context context) {
        String uuid = PPDataCacheManager.getString(KEY_DEVICE_UUID, null);

        if (null == uuid) {
            uuid = PPFileUtil.getFileStringFromAppContext(context, FILE_NAME_DEVICE_UUID);
            if (null == uuid) {
                uuid = PPFileUtil.getFileStringFromOtherAppContext(context, FILE_NAME_DEVICE_UUID);

                if (null == uuid) {
                    // Reached only when no app had the file. The new value is then written and
                    // cached like a found one.
                    uuid = UUID.randomUUID().toString();
                    logger.d("generate new uuid");
                }

                try {
                    PPFileUtil.writeStringToAppContextFile(context, FILE_NAME_DEVICE_UUID, uuid);
                } catch (Exception e) {
                    logger.d("uuid file writing error" + e);
                    e.printStackTrace();
                }
            }
            PPDataCacheManager.putString(KEY_DEVICE_UUID, uuid);
        }

        return uuid;

    }

    /*
     * uuid값을 contents provider를 이용해서 공유파일에 share할 수 있도록 작업
     */
    public static String getShareUuid_share(Context context) {

        // Tries the cache, the own share file, other apps' providers via getUuidFromOtherApp,
        // another app's share file, then a random UUID. When getUuidFromOtherApp returns "fail",
        // the method returns "fail" without persisting it, so the whole search runs again on the
        // next call.
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        String android_ver = Build.VERSION.RELEASE;
        logger.w("share uuid by using contents_provider version(중간앱) and targetSdkVersion is " + targetSdkVersion + " and android OS version is " + android_ver);
        String uuid = PPDataCacheManager.getString(KEY_DEVICE_UUID_SHARE, null);
        String contents_provider_use = "yes" ;


        // Stored on every call, before any lookup and even when a uuid is already cached.
        PPDataCacheManager.putString("contents_provider_use", contents_provider_use);

        if (null == uuid) {
            logger.w("uuid is empty in local cache");
            uuid = PPFileUtil.getFileStringFromAppContext(context, FILE_NAME_DEVICE_UUID_SHARE);

            if (null == uuid) {
                logger.w("uuid is empty in local file");
                uuid =  getUuidFromOtherApp(context);
                boolean notFoundInOtherApp = (null == uuid);

                if (notFoundInOtherApp) {
                    logger.w("uuid is empty in other app's cache");
                    // Reached only when no provider gave a value; a "fail" result skips this file
                    // and the random fallback.
                    uuid = PPFileUtil.getFileStringFromOtherAppContext(context, FILE_NAME_DEVICE_UUID_SHARE);

                    if (null == uuid) {
                        logger.w("uuid is empty in other app's share_file");
                        uuid = UUID.randomUUID().toString();
                        logger.w("generate new uuid");
                    }
                }

                // "fail" from other apps (different uuids found) is neither written nor cached
                if (notFoundInOtherApp || !uuid.equals("fail")) {
                    try{
                        // If writing the app-context file throws, the value goes to a backup file
                        // in local storage instead. The cache is updated either way, so once
                        // cached, later calls return without touching files.
                        PPFileUtil.writeStringToAppContextFile(context, FILE_NAME_DEVICE_UUID_SHARE, uuid);
                        logger.w("success to write uuid in my share_file");
                    } catch (Exception e){
                        logger.w("fail to write uuid in my share_file");
                        try{
                            PPFileUtil.writeStringToLocalFile(context, FILE_NAME_DEVICE_UUID_SHARE_BACKUP, uuid);
                            logger.w("success to write uuid in my local backup_file");
                        } catch (Exception e2){
                            logger.w("fail to write uuid in my local backup_file");
                            e2.printStackTrace();
                        }
                    }
                    logger.w("uuid is not fail so write uuid in cache");
                    PPDataCacheManager.putString(KEY_DEVICE_UUID_SHARE, uuid);
                }
            }
        }
        return uuid;

    }

    public static LocalCd getLocaleCode() {
        Locale currentLocale = Locale.getDefault();
        if (currentLocale.getLanguage() != null) {
            return LocalCd.getLocalCdByLangCd(currentLocale.getLanguage());
        }
        return LocalCd.ENG;
    }

    /**
     * Language and country are filled separately. A locale with language ko and no country gives
     * "ko_US"; an empty locale gives "en_US".
     */
    public static String getLocale() {
        Locale currentLocale = Locale.getDefault();

        String language = currentLocale.getLanguage();
        String country = currentLocale.getCountry();
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }

        if (TextUtils.isEmpty(country)) {
            country = "US";
        }

        return language + "_" + country;
    }

    /**
     * The SIM country is preferred over the network country, and either one is upper-cased. If
     * both are empty or the lookup throws, "KR" is returned, so the result is never null.
     */
    public static String getCountryISO(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryIso = tm.getSimCountryIso();

            if (!TextUtils.isEmpty(countryIso)) {
                return countryIso.toUpperCase();
            }

            countryIso = tm.getNetworkCountryIso();
            if (!TextUtils.isEmpty(countryIso)) {
                return countryIso.toUpperCase();
            } else { // value of countryIso is null
                logger.e("countryIso is null in initContacts");
            }
        } catch (Exception e) {
            logger.w(e);
        }

        return "KR";
    }

    public static boolean isRootedDevice() {
        // The checks stop at the first hit, so the su process in checkRootRuntime starts only when
        // the tag and file checks find nothing.
        boolean isRooted = checkRootTag() || checkRootFiles() || checkRootRuntime();
        logger.d("RootedDevice : %s", Boolean.toString(isRooted));
        return isRooted;
    }

    private static boolean checkRootTag() {
        String tag = Build.TAGS;
        // A test-keys tag means the system image was signed with test keys rather than release
        // keys.
        if (tag != null && tag.contains("test-keys")) {
            return true;
        }

        return false;
    }

    private static boolean checkRootRuntime() {
        try {
            // exec succeeds whenever an su binary can be started. The process is destroyed at
            // once, and only the absence of an exception is taken as root.
            Runtime.getRuntime().exec("su").destroy();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean checkRootFiles() {
        String rootFiles[] = new String[]{
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/data/data/com.noshufou.android.su"
        };
        // Returns true on the first listed path that exists, so later paths are not probed.
        for (String file : rootFiles) {
            if (new File(file).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVM() {
        // Short-circuits in order: brand, then product name, then kernel version string.
        return isVmA() || isVmB() || isVmC();
    }

    private static boolean isVmA() {
        return "generic".equals(Build.BRAND.toLowerCase());
    }

    private static boolean isVmB() {
        // The sdk names are compared exactly, while the bluestacks test lower-cases PRODUCT and
        // matches a substring.
        return "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT)
                || Build.PRODUCT.toLowerCase().contains("bluestacks");
    }

    private static boolean isVmC() {
        // os.version holds the kernel version string, which is searched for the android-x86
        // marker.
        String kernelVersion = System.getProperty("os.version");
        if (kernelVersion != null) {
            logger.d("isVM kernelVersion:" + kernelVersion);
        }
        return kernelVersion != null && kernelVersion.contains("android-x86");
    }

    /**
     * The per-app random uuid is kept only in the cache, with no file copy. Clearing the cache, as
     * clearAloneUuid_test does, therefore leads to a new value and a new udid.
     */
    public static String getAloneUuid() {
        String uuid = PPDataCacheManager.getString(KEY_DEVICE_ALONE_UUID, null);

        if (null == uuid) {
            uuid = UUID.randomUUID().toString();
            logger.d("generate new uuid");
            PPDataCacheManager.putString(KEY_DEVICE_ALONE_UUID, uuid);
        }

        return uuid;
    }

    /**
     * Queries each installed package, other than this app and system apps, whose provider class is
     * CONTENTS_PROVIDER_NAME, and checks that the uuids agree. It returns the common uuid, "fail"
     * when two packages report different non-empty values, or null when none was found.
     */
    public static String getUuidFromOtherApp(Context context) {
        String CurrentPackageName;
        CurrentPackageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();

        List<PackageInfo> lstPackageInfo = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);

        String uuid = "";
        String oldUuid = "";
        String compareResult = "";

        for (PackageInfo pf : lstPackageInfo) {
            ProviderInfo[] providers = pf.providers;
            if (providers == null) {
                continue;
            }

            // Packages without providers, this app and system apps skip the comparison below as
            // well, so they never affect the result.
            if (CurrentPackageName.equals(pf.packageName) || (pf.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }

            for (ProviderInfo pi : providers) {
                if (CONTENTS_PROVIDER_NAME.equals(pi.name)) {
                    Log.w("[uuid] Packagename : ", pf.packageName.toString());

                    Uri mUri = Uri.parse(String.format(PP_CONTENT_UUID_URI, pi.authority));
                    // A null cursor leaves uuid as it was after earlier packages.
                    Cursor cursor = context.getContentResolver().query(mUri, null, null, null, null);
                    if (cursor != null) {
                        // keeps the last non-empty uuid read from the provider
                        String lastUuid = uuid;
                        try {
                            while (cursor.moveToNext()) {
                                // Column 0 of each row is read; rows with an empty value never
                                // replace the last non-empty one.
                                uuid = cursor.getString(0);

                                if (!TextUtils.isEmpty(uuid)) {
                                    lastUuid = uuid;
                                }
                            }
                        } catch (Exception e) {
                            logger.w(e);
                        } finally {
                            cursor.close();
                        }
                        uuid = lastUuid;
                    }
                }
            }

            // Runs for every package that was not skipped, including those without a matching
            // provider. Because uuid carries over, such packages compare equal. Example: packages
            // report x, then nothing, then y; the third comparison sees y against x and sets fail.
            if (!uuid.equals(oldUuid) && !oldUuid.equals("")) { // uuid 서로다른 값을 가짐
                compareResult = "fail";
            }
            oldUuid = uuid;
        }

        if (compareResult.equals("fail")) {
            logger.w("Different uuid are exsisted");
            return "fail";
        } else if (uuid.equals("")) {
            logger.w("there is no contents_provider or uuid");
            return null;
        } else {
            logger.w("Success to fine uuid");
            // oldUuid was set from uuid after the last package, so both hold the agreed value
            // here.
            return oldUuid;
        }
    }

    public static void clearAloneUuid_test() {
        // Clears the whole data cache, not just the alone uuid. The cached shared uuid, device id
        // and contents_provider_use entries are removed too.
        PPDataCacheManager.clear();
    }

    public static String getAloneUuid_test() {
        // Returns null when no alone uuid is cached; unlike getAloneUuid it never creates one.
        return PPDataCacheManager.getString(KEY_DEVICE_ALONE_UUID, null);
    }

    public static String setAloneUuid_test() {
        // Same create-if-missing logic as getAloneUuid: the cached value if present, otherwise a
        // new random UUID that is stored first.
        String uuid = PPDataCacheManager.getString(KEY_DEVICE_ALONE_UUID, null);

        if (null == uuid) {
            uuid = UUID.randomUUID().toString();
            logger.d("generate new uuid");
            PPDataCacheManager.putString(KEY_DEVICE_ALONE_UUID, uuid);
        }

        return uuid;

    }


    /**
     * Concatenates uuid, the Settings.Secure.ANDROID_ID constant, deviceId and DEVICE_ID_SALT,
     * then takes the SHA-1 digest of the platform-charset bytes. Each of the 20 digest bytes
     * becomes two lowercase hex digits, giving 40 characters. A null argument is concatenated as
     * the text null. null is returned only if the digest cannot be created.
     */
    public static String getUdid(String uuid, String deviceId) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            StringBuilder sb = new StringBuilder();
            String androidId = Settings.Secure.ANDROID_ID;
            byte[] digest = md.digest((uuid + androidId + deviceId + DEVICE_ID_SALT).getBytes());
            for (byte b : digest) {
                // Masking with 0xF0 before the shift avoids sign extension. For byte 0xA3 this
                // emits a, then the next line emits 3.
                sb.append(Character.forDigit((b & 0xF0) >> 4, 16));
                sb.append(Character.forDigit((b & 0x0F), 16));
            }
            return sb.toString();
        } catch (Exception e) {
            logger.e(e);
        }

        return null;
    }

    /**
     * Checks the cache first. On a miss, the hardware id is read from TelephonyManager only for
     * app ids 660, 727 and 737; any other app gets null without using defaultValue. defaultValue
     * is returned only when the read throws, for example without phone permission. It is not
     * cached, so the read is retried on the next call.
     */
    public static String getTelephonyDeviceId(Context context, String defaultValue) {
        String deviceId = PPDataCacheManager.getString(KEY_DEVICE_ID, null);

        if (null == deviceId) {
            try {
                if(PPCore.getInstance().getConfig().appId == 660 || PPCore.getInstance().getConfig().appId == 727 || PPCore.getInstance().getConfig().appId == 737) {
                    deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                }
                // Only a non-null id is cached, so a null result repeats the lookup next time.
                if (deviceId != null) {
                    PPDataCacheManager.putString(KEY_DEVICE_ID, deviceId);
                }
            } catch (Throwable e) {
                logger.w("failed to get telephony device id", e);
                deviceId = defaultValue;
            }
        }
        return deviceId;
    }

    public static String getMyNumber(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String myNumber = telephonyManager.getLine1Number();

            if (TextUtils.isEmpty(myNumber)) {
                return null;
            }

            // Keeps substring(3) and substring(2) below within the string's length.
            if (myNumber.length() < 3) {
                return null;
            }

            String countryISO = getCountryISO(context);

            if ("kr".equalsIgnoreCase(countryISO) || "kor".equalsIgnoreCase(countryISO)) {
                if (myNumber.startsWith("01")) {
                    return myNumber;
                } else if (myNumber.startsWith("+")) {
                    return myNumber.substring(3, myNumber.length());
                } else {
                    return myNumber.substring(2, myNumber.length());
                }
            }

            return myNumber;

        } catch (Exception e) {
            logger.w(e);
        }

        return null;
    }

}
