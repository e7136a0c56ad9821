/*
 * Turns a push JSON payload into notification settings once, in the constructor, and then only
 * exposes them through getters. setPushMessage reads each key with a fallback, picks
 * locale-specific title and content keys when no plain "title" is present, and uses the parsed
 * defaults bit mask to decide whether the vibration and light keys are read at all. Colors are
 * kept as hex text and turned into ARGB ints by argb on each getter call, while isAvailable and
 * isExpandNoti judge the parsed fields as a whole.
 */
package com.brareno.push.model;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;

import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.model.LocalCd;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.ui.PPAppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushContainer {
    private static final String PP_GCM_TITLE_WORD = "title";
    private static final String PP_GCM_CONTENT_WORD = "content";
    private static final String PP_GCM_TITLE_COLOR_WORD = "title_color";
    private static final String PP_GCM_CONTENT_COLOR_WORD = "content_color";
    private static final String PP_GCM_NOTI_BG_COLOR_WORD = "noti_bg_color";
    private static final String PP_GCM_COLOR_TITLE_DEFAULT = "FFFFFFFF";
    private static final String PP_GCM_COLOR_CONTENT_DEFAULT = "FFAAAAAA";
    private static final String PP_GCM_COLOR_BG_DEFAULT = "FF000000";

    private static PPLogger logger = PPLoggerManager.getLogger(PushContainer.class);

    private long mId;
    private String mType;
    private String mTitle;
    private String mContent;
    private String mUrl;
    private String mGcmNotificationLargeIcon;
    private String mNotifyBgColorStr;
    private String mTitleColorStr;
    private String mContentColorStr;
    private String mNotifyBgImageUrl;
    private String mExtraInfo;

    /**
     * Sound and vibration start enabled; a non-empty "defaults" key replaces this whole mask.
     */
    private int mDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
    /**
     * Fallback pattern kept when vibration is on but neither the payload nor the app metadata
     * supplies one.
     */
    private long[] mVibrates = new long[]{500, 500};
    /**
     * White with both numbers zero, replaced only when a valid "lights" value is parsed.
     */
    private int[] mLights = new int[]{Color.WHITE, 0, 0};
    private boolean mOnGoing = false;
    private boolean mAutoCancel = true;
    private boolean mOnlyAlertOnce = true;
    private int mPriority = Notification.PRIORITY_DEFAULT;
    private int mBadge = 0;
    private boolean mIncr = false;

    private final Context mContext;

    /**
     * The context is assigned before parsing because setPushMessage reads app metadata through it.
     */
    public PushContainer(Context ctx, JSONObject message) {
        this.mContext = ctx;
        setPushMessage(message);
    }

    /**
     * Reads eight hex digits as AARRGGBB, two per byte from the left; e.g. "FF00FF00" gives alpha
     * 0xFF, red 0x00, green 0xFF, blue 0x00, so 0xFF00FF00, a negative int. An empty string gives
     * 0, fewer than eight characters throw StringIndexOutOfBoundsException, non-hex digits throw
     * NumberFormatException, and characters after the eighth are ignored.
     */
    private int argb(String colorStr) {
        if(colorStr.isEmpty()) return 0;

        int color = 0;
        color += ((Integer.parseInt(colorStr.substring(0,2),16) & 0xFF) <<    24);
        color += ((Integer.parseInt(colorStr.substring(2,4),16) & 0xFF) << 16);
        color += ((Integer.parseInt(colorStr.substring(4,6),16) & 0xFF) << 8);
        color += ((Integer.parseInt(colorStr.substring(6,8),16) & 0xFF));

        return color;
    }

    public int getBadge() {
        return mBadge;
    }

    /**
     * Parsed afresh on each call, so a malformed color from the payload throws here rather than in
     * the constructor.
     */
    public int getContentColor() {
        return argb(mContentColorStr);
    }

    @SuppressWarnings("deprecation")
    public  CharSequence getContentForHtml() {
        // Markup is parsed only when the text holds both "<" and "</", e.g. "<b>Sale</b>"; text
        // like "a < b" is returned unchanged.
        if(mContent.contains("<") && mContent.contains("</"))

            return android.text.Html.fromHtml(mContent);
        else
            return mContent;
    }

    public int getDefaults() {
        return mDefaults;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public String getGcmNotificationLargeIcon() {
        return mGcmNotificationLargeIcon;
    }

    public long getId() {
        return mId;
    }

    public int[] getLights() {
        return mLights;
    }

    public int getNotifyBgColor() {
        return argb(mNotifyBgColorStr);
    }

    public String getNotifyBgImageUrl() {
        return mNotifyBgImageUrl;
    }

    public int getPriority() {
        return mPriority;
    }

    public int getTitleColor() {
        return argb(mTitleColorStr);
    }

    @SuppressWarnings("deprecation")
    public CharSequence getTitleForHtml() {
        if(mTitle.contains("<") && mTitle.contains("</"))
            return android.text.Html.fromHtml(mTitle);
        else
            return mTitle;
    }

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public long[] getVibrates() {
        return mVibrates;
    }

    public boolean isAutoCancel() {
        return mAutoCancel;
    }

    /**
     * A notification needs type, title and content; null and "" both fail, which covers keys
     * missing from the payload.
     */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(mType) && !TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mContent);
    }


    public boolean isExpandNoti() {
        // True as soon as any color differs from its default string or a background image URL is
        // given; the check compares raw text, so "ff000000" counts as different from "FF000000".
        return  (!PP_GCM_COLOR_BG_DEFAULT.equals(mNotifyBgColorStr)
                || !PP_GCM_COLOR_TITLE_DEFAULT.equals(mTitleColorStr)
                || !PP_GCM_COLOR_CONTENT_DEFAULT.equals(mContentColorStr)
                || !TextUtils.isEmpty(mNotifyBgImageUrl)
        ) ;
    }

    public boolean isIncr() {

        return mIncr;
    }

    public boolean isOnGoing() {
        return mOnGoing;
    }

    public boolean isOnlyAlertOnce() {

        return mOnlyAlertOnce;
    }

    private void setPushMessage(JSONObject payload) {
        mId = payload.optLong("id", 0);
        mType = payload.optString("type", null);

        // Without a plain "title" key, title and content come from keys made of the word, a dot
        // and the device locale code; any locale other than the three listed uses the English
        // keys, where a missing title yields "" instead of null, which isAvailable rejects the
        // same way.
        if(!payload.has("title")){
            LocalCd localeCd = PPDeviceUtil.getLocaleCode();
            if(LocalCd.KOR == localeCd){
                mTitle = payload.optString(PP_GCM_TITLE_WORD + "." + LocalCd.KOR, null);
                mContent = payload.optString(PP_GCM_CONTENT_WORD + "." + LocalCd.KOR, null);
            }else if(LocalCd.JPN == localeCd){
                mTitle = payload.optString(PP_GCM_TITLE_WORD + "." + LocalCd.JPN, null);
                mContent = payload.optString(PP_GCM_CONTENT_WORD + "." + LocalCd.JPN, null);
            }else if(LocalCd.ZHO == localeCd){
                mTitle = payload.optString(PP_GCM_TITLE_WORD + "." + LocalCd.ZHO, null);
                mContent = payload.optString(PP_GCM_CONTENT_WORD + "." + LocalCd.ZHO, null);
            }else{
                mTitle = payload.optString(PP_GCM_TITLE_WORD + "." + LocalCd.ENG);
                mContent = payload.optString(PP_GCM_CONTENT_WORD + "." + LocalCd.ENG, null);
            }
        }else{
            // With a plain "title" present, a missing "content" becomes "" through optString.
            mTitle = payload.optString(PP_GCM_TITLE_WORD);
            mContent = payload.optString(PP_GCM_CONTENT_WORD);
        }

        mUrl = payload.optString("url", null);
        // Missing colors take the default strings, which keeps isExpandNoti false when the payload
        // sets none of them.
        mNotifyBgColorStr = payload.optString(PP_GCM_NOTI_BG_COLOR_WORD, PP_GCM_COLOR_BG_DEFAULT);
        mTitleColorStr = payload.optString(PP_GCM_TITLE_COLOR_WORD, PP_GCM_COLOR_TITLE_DEFAULT);
        mContentColorStr = payload.optString(PP_GCM_CONTENT_COLOR_WORD, PP_GCM_COLOR_CONTENT_DEFAULT);

        mGcmNotificationLargeIcon = payload.optString("gcm_notification_large_icon", null);
        mNotifyBgImageUrl = payload.optString("noti_bg_image_url", null);
        mExtraInfo = payload.optString("extra_info", null);

        // Tokens are split on "|" and trimmed; "all" wins at once, the others are ORed in and
        // unknown ones are skipped. Example: "sound | light" gives DEFAULT_SOUND|DEFAULT_LIGHTS,
        // while "foo" alone gives 0 and turns off sound and vibration. A missing or empty key
        // keeps the initial mask.
        String defaults = payload.optString("defaults");
        if (!TextUtils.isEmpty(defaults)) {
            String splitString[] = defaults.split("\\|");
            logger.d("defaults : %s, %d", defaults, splitString.length);
            int receiveDefaults = 0;
            for (String item : splitString) {
                if (item.trim().equals("all")) {
                    receiveDefaults = Notification.DEFAULT_ALL;
                    break;
                } else if (item.trim().equals("vibrate")) {
                    receiveDefaults |= Notification.DEFAULT_VIBRATE;
                } else if (item.trim().equals("sound")) {
                    receiveDefaults |= Notification.DEFAULT_SOUND;
                } else if (item.trim().equals("light")) {
                    receiveDefaults |= Notification.DEFAULT_LIGHTS;
                }
            }

            mDefaults = receiveDefaults;

            logger.d("notification options receive : %s", mDefaults);
        }

        // The pattern is read only while the vibrate bit is set, so a payload pattern is ignored
        // when "defaults" leaves vibration out.
        if ((mDefaults & Notification.DEFAULT_VIBRATE) != 0) {
            JSONArray vibrates = payload.optJSONArray("vibrates");
            if (vibrates != null) {
                mVibrates = new long[vibrates.length()];
                for (int i = 0; i < vibrates.length(); ++i) {
                    // Non-numeric entries read as 0 through optLong.
                    mVibrates[i] = vibrates.optLong(i);
                    logger.d("vibrate %d : %d", i, mVibrates[i]);
                }
            } else {
                // Without a payload array, the "push_vibrate" app metadata parsed as a JSON long
                // array is the fallback; with neither, the initial pattern stays.
                String pushSettingStr = PPAppUtil.getAppMetadata(this.mContext, "push_vibrate");
                if (!TextUtils.isEmpty(pushSettingStr)) {
                    mVibrates = PPGsonManager.getInstance().fromJson(pushSettingStr, long[].class);
                }
            }
        }

        // Expected form is "AARRGGBB,n,n", for example "FF00FF00,1000,500"; spaces around the parts
        // are ignored. Any other number of parts, or a part that is not a number, keeps the default
        // lights.
        if ((mDefaults & Notification.DEFAULT_LIGHTS) != 0) {
            String lights = payload.optString("lights");
            if (!TextUtils.isEmpty(lights)) {
                String lightsArr[] = lights.split("\\,");
                if (lightsArr.length == 3) {
                    try {
                        // The catch below also covers bad hex digits in the color part, since argb
                        // throws NumberFormatException for them too.
                        mLights = new int[]{argb(lightsArr[0].trim()), Integer.parseInt(lightsArr[1].trim()),
                                Integer.parseInt(lightsArr[2].trim())};
                    } catch (NumberFormatException e) {
                        logger.w("invalid lights : %s", lights);
                    }
                }
            }
        }

        // Only the exact text "true" sets a flag, so "TRUE" or "1" read as false; for auto_cancel
        // and only_alert_once any other value turns the default true off.
        mOnGoing = payload.optString("ongoing", "false").equals("true");
        mAutoCancel = payload.optString("auto_cancel", "true").equals("true");
        mOnlyAlertOnce = payload.optString("only_alert_once", "true").equals("true");

        // Unrecognised or missing priority names fall back to PRIORITY_DEFAULT.
        String priority = payload.optString("priority", "default");
        if ("max".equals(priority)) {
            mPriority = Notification.PRIORITY_MAX;
        } else if ("high".equals(priority)) {
            mPriority = Notification.PRIORITY_HIGH;
        } else if ("low".equals(priority)) {
            mPriority = Notification.PRIORITY_LOW;
        } else if ("min".equals(priority)) {
            mPriority = Notification.PRIORITY_MIN;
        } else {
            mPriority = Notification.PRIORITY_DEFAULT;
        }

        // A missing or non-numeric badge becomes 0.
        mBadge = payload.optInt("badge");
        mIncr = payload.optString("incr", "false").equals("true");

    }
}
