/*
 * Provides static helpers shared across the SDK: URL path templating, map and list builders,
 * stream closing, hashing and AES/RSA helpers, root and emulator checks, locale and device info,
 * and a lazily built shared Gson instance. Most methods are independent and keep no state. The one
 * shared state is the cached Gson, which getGson creates once through initGsonBuilder under the
 * class lock. Helpers that cannot recover rethrow through sneakyThrow without declaring checked
 * exceptions. Others log the failure and return null, an empty string or their input instead.
 */
package com.brareno.core.internal.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.JsonObjectWrapper;
import com.brareno.core.internal.model.LocalCd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    /**
     * The reluctant .+? makes "{a}/{b}" match as two separate placeholders instead of one span.
     * Empty braces "{}" never match, because at least one character is required between them.
     */
    public final static Pattern PATH_VAR_PATTERN = Pattern.compile("\\{(.+?)\\}");
    /**
     * Base64 text of a Java-serialized Key. getKeyFromBase64 reads it, and encryptRsa casts the
     * result to PublicKey.
     */
    private static final String PP_KEY = "rO0ABXNyABRqYXZhLnNlY3VyaXR5LktleVJlcL35T7OImqVDAgAETAAJYWxnb3JpdGhtdAASTGphdmEvbGFuZy9TdHJpbmc7WwAHZW5jb2RlZHQAAltCTAAGZm9ybWF0cQB+AAFMAAR0eXBldAAbTGphdmEvc2VjdXJpdHkvS2V5UmVwJFR5cGU7eHB0AANSU0F1cgACW0Ks8xf4BghU4AIAAHhwAAAAojCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAihAzrpbqYB3LIWG/quvFvga5nLvEITmE33aLhDdSTqtRo0atm/Vft8m9mcXIP+sQ3GLJ4b/9AQJErjhkDkI8MuotoDv/UXQ1NQJUauXkJKBQfW0SXjIp1sKfy1AVDN255knzBMZ5r3OZdx/w/hlAb2wtXZFRdcFQ5nIfAEsoo10CAwEAAXQABVguNTA5fnIAGWphdmEuc2VjdXJpdHkuS2V5UmVwJFR5cGUAAAAAAAAAABIAAHhyAA5qYXZhLmxhbmcuRW51bQAAAAAAAAAAEgAAeHB0AAZQVUJMSUM=";
    static final String MODEL_GALAXYS = "SHW-M110S";
    static final String MODEL_GALAXYS2 = "SHW-M250K";
    /**
     * Exact, case-sensitive names checked by isSecureAttribute. That is why both snake_case and
     * camelCase spellings, such as purchase_token and purchaseToken, are listed separately.
     */
    private static final String[] secureAttributes = new String[]{
            "check_token", "access_token", "app_secret", "app_key", "udid"
            , "x_auth_password", "x_auth_username", "passwd", "ssn2"
            , "signedData", "signature", "tid", "product_id", "notification_id",
            "payload", "purchase_token", "developer_payload", "purchaseToken", "developerPayload", "orders"};

    // 특수처리 게임 ID 목록
    static final long pmangMatgoA = 215;
    /**
     * Game ID constants compared by isAdultGame and isSpecialCase. 215 and 222 belong to both
     * sets.
     */
    static final long pmangPoker = 222;
    static final long pmangNewMatgo = 554;
    static final long pmangNewPoker = 555;
    static final long maWangJun = 535;
    static final long taJJa = 536;

    // 탭소닉 GameId 목록
    static final List<Long> tapsonicId = Arrays.asList(101L, 206L, 208L, 209L);

    /**
     * Created on first use by getGson. After that it is only read.
     */
    private static Gson gson;

    public static void FullScreencall(Activity activity) {
        // Between HONEYCOMB and KITKAT (both exclusive) one flag value is applied. On HONEYCOMB
        // itself and below, neither branch runs and the window is left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View view = activity.getWindow().getDecorView();
            view.setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
//for new api versions.
            View decorView = activity.getWindow().getDecorView();
            // IMMERSIVE_STICKY keeps the navigation bar hidden after a swipe briefly reveals it,
            // so the app does not have to hide it again itself.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }

    }

    /**
     * {var} 가 있는 경우 param 에서 찾아서 대체해준다
     *
     * @param removeUsed   param 에 {var} 로 대체된 파라메터가 존재할 때 param 에서 그 key를 삭제할지 여부. 삭제하지 않을 경우
     *                     var 가 url 과 파라메터에 중복 들어가게 된다.
     */
    public static String applyPathParam(String pathTemplate, Map<String, ?> param, boolean removeUsed) {
        // A null param returns the template unchanged, placeholders included.
        if (param == null) return pathTemplate;
        List<String> usedParamKeys = newList();
        StringBuffer path = new StringBuffer(pathTemplate);
        Matcher matcher = PATH_VAR_PATTERN.matcher(path.toString());
        while (matcher.find()) {
            // Each pass rebuilds the whole string: the text up to and including the replacement,
            // then the untouched tail. The matcher is then reset onto that new string. For
            // example, "/u/{id}/i/{n}" with id=7 and n=3 becomes "/u/7/i/{n}", and the next find
            // locates {n} to give "/u/7/i/3".
            path = new StringBuffer();
            String key = matcher.group(1);
            usedParamKeys.add(key);
            // Every placeholder needs a non-null value in param, because toString is called on the
            // result of get. quoteReplacement stops '$' and '\' in values from being read as group
            // references.
            matcher.appendReplacement(path, Matcher.quoteReplacement(param.get(key).toString()));
            matcher.appendTail(path);
            matcher.reset(path.toString());
        }
        if (removeUsed) {
            // Without this removal, a value used in the path would also be sent again as an
            // ordinary parameter.
            for (String key : usedParamKeys) param.remove(key);
        }
        return path.toString();
    }

    private static boolean checkRootFiles() {
        String[] paths = new String[]{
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
        // Returns on the first path that exists, so the remaining paths are not checked.
        for (String path : paths) if (new File(path).exists()) return true;
        return false;
    }

    private static boolean checkRootRuntime() {
        try {
            // exec succeeds only if an su binary can be started. destroy ends that process
            // immediately. Any failure, such as a missing binary or a denied start, falls through
            // to false.
            Runtime.getRuntime().exec("su").destroy();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    private static boolean checkRootTag() {
        String tag = Build.TAGS;
        return (tag != null && tag.contains("test-keys"));
    }

    public static void closeQuietly(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
                PPLog.w("pplus", "close output stream failed", e);
            }
        }
    }

    public static void closeQuietly(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
                PPLog.w("pplus", "close reader failed", e);
            }
        }
    }

    public static void closeQuietly(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
                PPLog.w("pplus", "close writer failed", e);
            }
        }
    }

    public static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                PPLog.w("pplus", "close input stream failed", e);
            }
        }
    }

    /**
     * Makes a shallow copy into a HashMap, so the entry order of source is not kept. The values
     * are shared with source, not cloned.
     */
    public static Map<String, Object> copyMap(Map<String, Object> source) {
        Map<String, Object> copy = newMap();
        copy.putAll(source);
        return copy;
    }

    // 이미지 임시 파일 생성
    public static File createTempFile(File original) {
        File tempFile = null;
        FileOutputStream fos = null;
        FileInputStream fis = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        // The data is copied in 4 KB chunks. read returns -1 at end of stream, which ends the
        // loop.
        int bufferLength = 1024 * 4;

        try {
            tempFile = File.createTempFile("pp_img_tmp", "tmp");
            fos = new FileOutputStream(tempFile);
            fis = new FileInputStream(original);
            bos = new BufferedOutputStream(fos);
            bis = new BufferedInputStream(fis);

            byte[] buf = new byte[bufferLength];
            int length;
            while ((length = bis.read(buf)) > 0) {
                bos.write(buf, 0, length);
            }
            // The flush has to happen here. The finally block closes fos before bos, so any bytes
            // still sitting in the buffer would otherwise reach a stream that is already closed.
            bos.flush();
        } catch (Exception e) {
            // Any I/O failure, including failure to create the temp file, propagates as the
            // original exception and leaves the method without reaching deleteOnExit.
            throw Util.<RuntimeException>sneakyThrow(e);
        } finally {
            closeQuietly(fos);
            closeQuietly(fis);
            closeQuietly(bos);
            closeQuietly(bis);
        }
        // The copy is removed when the JVM exits normally. Until then the caller owns it.
        tempFile.deleteOnExit();

        return tempFile;
    }

    public static String encodeUrlInUTF8(String url) {
        String e = url;
        try {
            // Uses form encoding, so a space becomes "+" rather than "%20". If encoding fails, the
            // input is returned unchanged.
            e = URLEncoder.encode(url, "utf-8");
        } catch (Exception e1) {
            PPLog.w("pplus", "url encode failed", e1);
        }
        return e;
    }

    public static String getAes256Decode(String str, String passKey) {
        try {
            byte[] textData = Base64.decode(str, Base64.DEFAULT);
            // The UTF-8 bytes of passKey serve as both the AES key and the CBC IV. CBC requires a
            // 16-byte IV, so passKey must encode to exactly 16 bytes.
            SecretKeySpec secureKey = new SecretKeySpec(passKey.getBytes("UTF-8"), "AES");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

            c.init(Cipher.DECRYPT_MODE, secureKey, new IvParameterSpec(passKey.getBytes("UTF-8")));

            /* 복호화 진행 */
            return new String(c.doFinal(textData), "UTF-8");
        } catch (Exception e) {
            throw Util.<RuntimeException>sneakyThrow(e);
        }
    }

    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = i.versionName;
        } catch (Exception e) {
            Log.w("pplus", "get package version failed", e);
        }
        return version;
    }

    public static String getCustomFcmServerKey(String key) {
        // Swaps the first ten and last ten characters, keeping the middle. For example,
        // "ABCDEFGHIJ"+"xyz"+"KLMNOPQRST" becomes "KLMNOPQRST"+"xyz"+"ABCDEFGHIJ". Applying it
        // twice restores the input. Keys shorter than 20 characters make substring throw.
        String front = key.substring(0, 10);
        String end = key.substring(key.length() - 10);
        String serverKey = end + key.substring(10, key.length() - 10) + front;

        return serverKey;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            initGsonBuilder();
        }
        return gson;
    }

    private static Key getKeyFromBase64(String base64) {
        // Decodes the Base64, deserializes the bytes with Java serialization, and casts the
        // result. Any decode, read or cast failure is printed and returns null.
        byte[] keyBytes = Base64.decode(base64, Base64.NO_WRAP);
        ObjectInputStream ois = null;
        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(keyBytes);
            ois = new ObjectInputStream(bais);
            Key key = (Key) ois.readObject();
            return key;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(bais);
        }
    }

    private static Key getKeyFromFile(Context context, String filename) {
        AssetManager am = context.getAssets();
        ObjectInputStream obin = null;

        try {
            // Reads a serialized Key from an asset. Any failure closes the stream and returns
            // null, which callers must treat as a missing key.
            obin = new ObjectInputStream(am.open(filename));
            Key k = (Key) obin.readObject();
            obin.close();
            return k;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(obin);
            return null;
        }
    }

    public static String getLocale() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        // Fills empty parts with defaults. For example, language "ko" with no country gives
        // "ko_US", and an empty language with country "KR" gives "en_KR".
        if (lang == null || lang.length() == 0)
            lang = "en";
        if (country == null || country.length() == 0)
            country = "US";
        return lang + "_" + country;
    }

    public static LocalCd getLocaleCode() {
        Locale locale = Locale.getDefault();

        if (locale.getLanguage() != null)
            return LocalCd.getLocalCdByLangCd(locale.getLanguage());
        else
            return LocalCd.ENG;
    }

    /**
     * getBytes uses the platform default charset, so non-ASCII input hashes as that charset
     * encodes it.
     */
    public static String getMd5(String input) {
        try {
            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            //Update input string in message digest
            digest.update(input.getBytes());

            //Converts message digest value in base 16 (hex)
            byte[] messageDigest = digest.digest();
            // The signum 1 makes the digest a positive number, so toString(16) has no minus sign.
            // It does drop leading zero nibbles, which the loop adds back. For example, a digest
            // starting 0x00 0x1f gives 30 digits, padded to "001f…".
            BigInteger no = new BigInteger(1, messageDigest);
            String hashtext = no.toString(16);
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }

            return hashtext;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSHA1(String input) {
        try {
            //Create MessageDigest object for SHA1
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(input.getBytes());
            byte[] messageDigest = digest.digest();

            // This uses the same positive-BigInteger conversion as getMd5. The loop pads with
            // zeros until the text is at least 32 characters long.
            BigInteger no = new BigInteger(1, messageDigest);
            String hashtext = no.toString(16);
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
            return hashtext;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSaltSecureId(Context context) {
        // The fixed "pp" prefix is hashed together with ANDROID_ID, so the result differs from a
        // plain MD5 of the ID.
        String salt = "pp";
        String saltSecureId = salt + getSecureId(context);
        return getMd5(saltSecureId);
    }

    public static String getSecureId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSha256(String s) {
        MessageDigest shaDigest;
        try {
            shaDigest = MessageDigest.getInstance("SHA-256");

            shaDigest.update(s.getBytes());

            byte[] digest = shaDigest.digest();

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading '1'.
                // Every byte therefore becomes exactly two digits. For example, 0x0a becomes
                // 0x10a, which is "10a", which is "0a".
                builder.append(Integer.toString(0x100 + (digest[i] & 0xFF), 16).substring(1));
            }
            return builder.toString();


        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void hideSoftKeyboard(Activity activity) {
        // When no view has focus there is no window token to use, so the method does nothing.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    private synchronized static void initGsonBuilder() {
        // This check repeats the one in getGson. It keeps a second builder from replacing an
        // instance that already exists if this method is reached again.
        if (Util.gson != null) return;
        // With this naming policy, a Java field purchaseToken maps to the JSON key purchase_token
        // in both directions. serializeNulls writes null fields as explicit JSON nulls instead of
        // leaving them out.
        GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .disableHtmlEscaping()
                .disableInnerClassSerialization()
                .setExclusionStrategies(new JsonExclusionStrategy(null));

        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) {
                // Dates are read only as a JSON number of epoch milliseconds. A string date makes
                // getAsLong throw.
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }
        });

        gsonBuilder.registerTypeAdapter(JsonObjectWrapper.class, new JsonDeserializer<JsonObjectWrapper>() {
            @Override
            public JsonObjectWrapper deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                JsonObjectWrapper wrapper = new JsonObjectWrapper();
                try {
                    // Only a JSON object is accepted. Arrays, primitives and null make
                    // getAsJsonObject throw, and the wrapper then holds null instead of failing
                    // the whole parse.
                    wrapper.setJsonObject(json.getAsJsonObject());
                } catch (Throwable t) {
                    wrapper.setJsonObject(null);
                }
                return wrapper;
            }
        });

        // org.json's JSONObject has no fields Gson can fill, so it is built from the JSON text.
        gsonBuilder.registerTypeAdapter(JSONObject.class, new JsonDeserializer<JSONObject>() {
            @Override
            public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                try {
                    return new JSONObject(json.toString());
                } catch (JSONException e) {
                    // Rewraps the exception so that Gson reports the failure through its own parse
                    // exception type.
                    throw new JsonParseException(e);
                }
            }
        });

        Util.gson = gsonBuilder.create();
    }

    public static boolean isEmailAddress(String emailStr) {
        // matches requires the whole string to be an address, not just a part of it. A null
        // argument throws.
        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(emailStr);
        return matcher.matches();
    }

    public static boolean isGalaxyS() {
        return (Build.MODEL.equals(MODEL_GALAXYS));
    }

    public static boolean isGalaxyS2() {
        return (Build.MODEL.equals(MODEL_GALAXYS2));
    }

    public static boolean isRootedDevice() {
        // The checks run cheapest first and stop at the first positive one, so the su process is
        // started only when the tag and file checks both fail.
        boolean r = checkRootTag() || checkRootFiles() || checkRootRuntime();
        PPLog.d("pplus", "RootedDevice :" + Boolean.toString(r));
        return r;
    }

    public static boolean isSecureAttribute(String key) {
        for (String attribute : Util.secureAttributes) {
            // A null key throws here instead of returning false.
            if (key.equals(attribute)) return true;
        }
        return false;
    }

    public static boolean isShowPmangLoginBtn() {

        boolean show = true;
        Locale l = Locale.getDefault();
        String lc = l.getLanguage();

        // Returns true only when the default language is Korean ("ko"). The country part of the
        // locale is ignored.
        if (!lc.equals(Locale.KOREA.getLanguage())) {
            show = false;
        }

        return show;
    }

    // 탭소닉 관련 처리
    public static boolean isTapSonic(PPConfig.ApiServer hostTypeFlag, long gameId) {
        // hostTypeFlag is not consulted. The L suffixes on the list matter: gameId is boxed to
        // Long, and it would never equal an Integer element.
        if (tapsonicId.contains(gameId)) return true;

        return false;
    }

    public static boolean isVM() {
        return (isVmA() || isVmB() || isVmC());
    }

    private static boolean isVmA() {
        return "generic".equals(Build.BRAND.toLowerCase());
    }

    private static boolean isVmB() {
        // toLowerCase makes the bluestacks check case-insensitive, but the two exact comparisons
        // are case-sensitive.
        return "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT) || Build.PRODUCT.toLowerCase().contains("bluestacks");
    }

    private static boolean isVmC() {
        String kernelVersion = System.getProperty("os.version");

        if (kernelVersion != null)
            PPLog.d("pplus", "isVM kernelVersion:" + kernelVersion);

        return kernelVersion != null && kernelVersion.contains("android-x86");
    }

    public static String makeUserAgentInfo(String version) {
        // Requires PPCore to be initialized, because its TelephonyManager and config are read
        // here.
        TelephonyManager tm = PPCore.getInstance().getTelephonyManager();
        StringBuilder ua = new StringBuilder("Neon SDK ").append(version);
        // This produces the form "<label> <version> (ANDROID <release>, <model>, <manufacturer>,
        // <pg>[, operator][, iso])". For example, with no SIM both optional parts are left out,
        // giving "… (ANDROID 10, M, X, p)".
        ua.append(" (ANDROID " + Build.VERSION.RELEASE + ", " + Build.MODEL.toString() + ", " + Build.MANUFACTURER.toString() + ", " + PPCore.getInstance().getConfig().optionalConfig.pg);
        String operatorName = tm.getSimOperatorName();
        String operatorIso = tm.getSimCountryIso();
        if (!TextUtils.isEmpty(operatorName))
            ua.append(", " + tm.getSimOperatorName());
        if (!TextUtils.isEmpty(operatorIso))
            ua.append(", " + tm.getSimCountryIso());

        ua.append(")");
        return ua.toString();
    }

    public static <K, V> Map<K, V> newLinkedHashMap() {
        return new LinkedHashMap<K, V>();
    }

    public static LinkedHashMap<String, Object> newLinkedHashMap(Object... params) {
        // The cast always succeeds because linked=true makes newMap build a LinkedHashMap. A call
        // with no arguments resolves to the generic overload above, not to this one.
        return (LinkedHashMap<String, Object>) (newMap(true, params));
    }

    public static <T> List<T> newList() {
        return new ArrayList<T>();
    }

    public static <T> List<T> newList(int capacity) {
        return new ArrayList<T>(capacity);
    }

    public static <T> List<T> newList(T... data) {
        List<T> list = new ArrayList<T>();
        for (T t : data) list.add(t);
        return list;
    }

    public static <K, V> Map<K, V> newMap() {
        return new HashMap<K, V>();
    }


    /**
     * Arguments are read as key/value pairs, and keys are converted with toString. With an odd
     * count the loop bound skips the last item. For example, ("a",1,"b") yields {a=1}, and "b" is
     * dropped without any error.
     */
    private static Map<String, Object> newMap(boolean linked, Object... params) {
        Map<String, Object> out = linked ? Util.<String, Object>newLinkedHashMap() : Util.<String, Object>newMap();
        int i;
        try {
            // If a key is null, its toString call throws. The pairs added before it stay in the
            // map, the rest are lost, and only a warning is logged.
            for (i = 0; i <= params.length - 2; i += 2)
                out.put(params[i].toString(), params[i + 1]);
        } catch (Throwable e) {
            PPLog.w("pplus", "Util.newMap failed: wrong argument number?");
        }
        return out;
    }

    public static Map<String, Object> newMap(Object... params) {
        return newMap(false, params);
    }

    public static Map<String, String> newStringMap(String... params) {
        Map<String, String> out = new HashMap<String, String>();
        int i;
        try {
            // This uses the same pairing rule as newMap, but keys are stored as given, so a null
            // key is kept.
            for (i = 0; i <= params.length - 2; i += 2)
                out.put(params[i], params[i + 1]);
        } catch (Throwable e) {
            PPLog.w("pplus", "Util.newMap failed: wrong argument number?");
        }
        return out;
    }

    public static boolean isAdultGame(long gameId) {
        return pmangMatgoA == gameId ||
                pmangPoker == gameId ||
                pmangNewMatgo == gameId ||
                pmangNewPoker == gameId;
    }

    public static boolean isSpecialCase(long gameId) {
        return pmangMatgoA == gameId ||
                pmangPoker == gameId ||
                maWangJun == gameId ||
                taJJa == gameId;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Callers fix T as RuntimeException, so the compiler requires no throws clause. Generic
        // erasure makes the cast a no-op, so the original checked exception propagates unchanged.
        // The return type only lets callers write "throw" so that the path counts as terminated.
        throw (T) t;
    }

    public static class AES {
        public static byte[] decrypt(byte[] msg, Key key) {
            try {
                // encrypt and decrypt both use the bare "AES" transformation, so data encrypted
                // here must be decrypted here with the same Key.
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, key);
                return cipher.doFinal(msg);
            } catch (Exception e) {
                throw Util.<RuntimeException>sneakyThrow(e);
            }
        }

        public static byte[] encrypt(byte[] msg, Key key) {
            try {
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return cipher.doFinal(msg);
            } catch (Exception e) {
                throw Util.<RuntimeException>sneakyThrow(e);
            }
        }

        public static Key generateRandomKey() {
            try {
                KeyGenerator keyGen = KeyGenerator.getInstance("AES");
                // Generates a new random 128-bit key on every call. Nothing is cached.
                keyGen.init(128);
                return keyGen.generateKey();
            } catch (Exception e) {
                throw Util.<RuntimeException>sneakyThrow(e);
            }
        }
    }

    public static class RSA {
        public static byte[] decryptRsa(Context context, String filename, byte[] msg) {
            try {
                // A missing asset makes getKeyFromFile return null. init then throws, which is
                // caught here, so the method returns null instead of throwing.
                PrivateKey prk = (PrivateKey) Util.getKeyFromFile(context, filename);
                Cipher cipher = Cipher.getInstance("RSA");
                cipher.init(Cipher.DECRYPT_MODE, prk);
                return cipher.doFinal(msg);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        public static byte[] encryptRsa(byte[] msg) {
            try {
                // Always uses the embedded PP_KEY, so only the holder of the matching private key
                // can decrypt the result. Any failure returns null.
                PublicKey puk = (PublicKey) Util.getKeyFromBase64(PP_KEY);
                Cipher cipher = Cipher.getInstance("RSA");
                cipher.init(Cipher.ENCRYPT_MODE, puk);
                return cipher.doFinal(msg);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }
    }
}
