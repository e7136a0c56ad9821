/*
 * Exposes device identifiers as static getters that compute each value on first use and keep it in
 * a static field for later calls. The udid is a SHA-1 hex string built by PPDeviceUtil.getUdid
 * from a uuid and the telephony device id. The shareUdid flag picks where that uuid comes from:
 * the shared source (cache, own file, another app's file) or a cached per-app random uuid.
 * setShareUdid clears the cached udid, so the next getUdid recomputes it from the newly chosen
 * source. The other udid variants skip that cache: one recomputes on every call and one only reads
 * an existing per-app uuid.
 */
package com.brareno.device;

import android.provider.Settings;

import com.brareno.base.PPBase;
import com.brareno.core.internal.util.PPLog;
import com.brareno.device.util.PPDeviceUtil;

public class PPDevice {

    private static final String FILE_NAME_DEVICE_UDID_SHARE = "brareno_share_udid.uuid";

    private static volatile boolean shareUdid = true; // 공유 uuid를 사용할 지 여부 결정

    private static String udid;
    private static String deviceId;
    private static String androidId;
    private static String phoneNumber;
    private static String email;
    private static String udid_share;

    public static String getAndroidId() {
        if (androidId == null) {
            androidId = Settings.Secure.getString(PPBase.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    public static String getDeviceId() {
        // getTelephonyDeviceId returns null for app ids it does not query, so the field stays null
        // and this lookup runs again on every call.
        if (deviceId == null) {
            deviceId = PPDeviceUtil.getTelephonyDeviceId(PPBase.getAppContext(), "");
        }

        return deviceId;
    }

    public static String getEmail() {
        if (email == null) {
            email = "";
        }

        return email;
    }

    public static String getPhoneNumber() {
        if (phoneNumber == null) {
            phoneNumber = PPDeviceUtil.getMyNumber(PPBase.getAppContext());
        }

        return phoneNumber;
    }

    public static boolean getShareUdid() {
        return shareUdid;
    }

    public static String getUdid() {
        // Computed once, then reused. A later setShareUdid with a different value sets udid back
        // to null, so this branch runs again. "DEFAULT" is used only when reading the device id
        // throws; a null device id enters the hash as the text null.
        if (udid == null) {
            String uuid;
            if (shareUdid) {
                uuid = PPDeviceUtil.getShareUuid(PPBase.getAppContext());
            } else {
                uuid = PPDeviceUtil.getAloneUuid();
            }
            udid = PPDeviceUtil.getUdid(uuid, PPDeviceUtil.getTelephonyDeviceId(PPBase.getAppContext(), "DEFAULT"));
            PPLog.d("pplus", "getUdid shareUdid : " + shareUdid + " uuid : " + uuid + " udid : " + udid);
        }

        PPLog.d("pplus", "getUdid shareUdid : " + shareUdid + " udid : " + udid);
        return udid;
    }

    public static String getUdid_forDmq() {
        // Reads the cached per-app uuid without creating one. Until getAloneUuid or
        // setAloneUuid_test has stored a value, the result is an empty string instead of a hash.
        String uuid = PPDeviceUtil.getAloneUuid_test();

        String udid = null;
        if(uuid == null){
            PPLog.e("old uuid is empty");
            udid = "";
        }else{
            udid = PPDeviceUtil.getUdid(uuid, PPDeviceUtil.getTelephonyDeviceId(PPBase.getAppContext(), "DEFAULT"));
        }

        PPLog.e("pplus", "getUdid shareUdid : " + shareUdid + " DMQ_old_uuid : " + uuid + " DMQ_old_udid : " + udid + " {FOR DMQ}");

        PPLog.d("(compose result)ppplus Old DMQ udid is : " + udid + " (by dev) {FOR DMQ}");
        return udid;

    }

    public static String getUdid_providerSNSlogin() {
        PPLog.w("getUdid_forlogin start!!!");

        String uuid;
        // Same derivation as getUdid, but it runs on every call. The result also overwrites the
        // cached udid field that getUdid returns afterwards.
        if (shareUdid) {
            uuid = PPDeviceUtil.getShareUuid(PPBase.getAppContext());
        } else {
            uuid = PPDeviceUtil.getAloneUuid();
        }
        udid = PPDeviceUtil.getUdid(uuid, PPDeviceUtil.getTelephonyDeviceId(PPBase.getAppContext(), "DEFAULT"));
        PPLog.d("pplus", "getUdid shareUdid : " + shareUdid + " uuid : " + uuid + " udid : " + udid);

        return udid;
    }


    public static String getUdid_share() {
        // The shared uuid is the marker "fail" when other apps report different uuids. That marker
        // is passed through as the result instead of being hashed.
        String uuid = PPDeviceUtil.getShareUuid_share(PPBase.getAppContext());
        PPLog.w(uuid + "in getUuid_share()");

        if (uuid.equals("fail")) {
            udid_share = "fail";
        } else {
            String deviceId = PPDeviceUtil.getTelephonyDeviceId(PPBase.getAppContext(), "DEFAULT");

            // Hashes with the literal "DEFAULT" as the device id, so the result depends only on
            // the shared uuid.
            udid_share = PPDeviceUtil.getUdid(uuid, "DEFAULT");

            PPLog.e("pplus", "getUdid shareUdid : " + shareUdid + " uuid : " + uuid + " udid : " + udid_share);
        }

        PPLog.d("(compose result)ppplus udid is : " + udid_share + " (by dev)");
        return udid_share;
    }


    public static void setShareUdid(boolean share) {
        // Resetting only on an actual change keeps the cached udid when the same value is set
        // again.
        if (shareUdid != share) {
            shareUdid = share;
            udid = null;
        }
    }

}
