/*
 * Parses one push message, given as a JSONObject, into fields that the notification and dialog
 * code read back through getters. setGCMMessage must run first. It fills title, content and type,
 * the three that available() checks, and puts defaults in place of missing colors. It also derives
 * the expanded-layout flag, the vibration pattern and the light triple from the defaults setting.
 * The color getters turn the stored AARRGGBB strings into ints through argb. Several flags are
 * only ever switched one way, so one instance holds one message.
 */
package com.brareno.google.android.gcm;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.brareno.core.internal.model.LocalCd;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPGCMContainer {
	String title = null;
	String content = null;
	String type = null;
	String url = null;
	String titleColorStr;
	String contentColorStr;
	String bgNotiColorStr;
	String bigImageUrl = "";
	String bgTopImageUrl = "";
	String bgBottomImageUrl = "";
	String bgTopImagePath = "";
	String bgBottomImagePath = "";
	String extraInfo = "";
	String bgColor;
	String alarm_id = "";
	String user_payload = "";
	String gcmNotificationLargeIcon = "";
	
	/**
	 * Light setting as {color, on ms, off ms}. It is null when the defaults setting lacks lights,
	 * and {Color.WHITE, 0, 0} when lights are on but the message has no lights key.
	 */
	int[] lights;
	/**
	 * Vibration pattern; null unless the vibrate default is on.
	 */
	long[] vibrates;

	/**
	 * Priority from the priority key, mapped into -2..2 from min to max, with 0 for default or any
	 * unknown word; these match the Notification.PRIORITY_* values.
	 */
	int notiBarPriority = 0;
	/**
	 * Bit set of Notification.DEFAULT_* flags. It stays vibrate|sound unless the message carries a
	 * defaults key, which rebuilds it from zero.
	 */
	int notificationOptions = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
	boolean isOnGoing = false;
	boolean autoCancel = true;
	boolean onlyAlertOnce = true;
	/**
	 * Turned on by any custom color, a non-empty big image URL, an explicit vibrates array or a
	 * lights key, and never turned back off.
	 */
	boolean expandNotiBar = false;
	/**
	 * True only when the message has bg_color; getBGColor returns 0 otherwise.
	 */
	boolean setDialogBGColor = false;
	private Context context = null;
	
	/**
	 * Default colors as eight-digit AARRGGBB hex strings, used when the matching color key is
	 * absent.
	 */
	private static final String PP_GCM_COLOR_CONTENT_DEFAULT = "FFAAAAAA";
	private static final String PP_GCM_COLOR_TITLE_DEFAULT = "FFFFFFFF";
	private static final String PP_GCM_COLOR_BG_DEFAULT = "FF000000";
	private static final String PP_GCM_COLOR_NOTI_BG_DEFAULT = "FF000000";
	private static final String PP_GCM_CONTENT_WORD = "content";
	private static final String PP_GCM_TITLE_WORD = "title";
	
	public PPGCMContainer(Context context) {
		this.context = context;
	}
	
	/**
	 * Packs an AARRGGBB hex string into an int, two digits per byte from the top down; "FFAAAAAA"
	 * yields 0xFF<<24 | 0xAA<<16 | 0xAA<<8 | 0xAA. An empty string gives 0, a null throws, and
	 * non-hex digits throw NumberFormatException, so the color strings must have been set by
	 * setGCMMessage first.
	 */
	private int argb(String target){
		if(target.isEmpty()) return 0;
        int r = (Integer.parseInt(target.substring(0, 2), 16) & 0xFF) << 24; // 알파 값
        r |= (Integer.parseInt(target.substring(2, 4), 16) & 0xFF) << 16;    // RGB red
        r |= (Integer.parseInt(target.substring(4, 6), 16) & 0xFF) << 8;     // RGB green
        r |= Integer.parseInt(target.substring(6, 8), 16) & 0xFF;            // RGB blue
        return r;
	}
	
	public int getTitleColor(){
		return argb(titleColorStr);
	}
	
	public int getNotiBGColor(){
		return argb(bgNotiColorStr);
	}
	
	public int getContentColor(){
		return argb(contentColorStr);
	}
	
	/**
	 * Returns 0 unless bg_color was present, so the dialog background stays transparent by
	 * default.
	 */
	public int getBGColor(){
		return (isDialogBGColor())?argb(bgColor):0;
	}
	
	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
	
	/**
	 * Parses the title as HTML only when it holds a closing-tag marker "</". "<b>Hi</b>" comes
	 * back styled, while "a < b" is returned unchanged. title must be non-null, which available()
	 * ensures.
	 */
	public CharSequence getTitleForHtml() {
		if (title.indexOf("<") >= 0 && title.indexOf("</") >= 0 ) return Html.fromHtml(title);
		else return title;
	}

	public CharSequence getContentForHtml() {
		if (content.indexOf("<") >= 0 && content.indexOf("</") >= 0 ) return Html.fromHtml(content);
		else return content;
	}

	public String getType() {
		return type;
	}

	public String getURL() {
		return url;
	}

	public String getAlarm_id() {
		return alarm_id;
	}

	public String getBigImageURL() {
		return bigImageUrl;
	}
	
	public String getBGTopImageURL() {
		return bgTopImageUrl;
	}
	
	public String getBGBottomImageURL() {
		return bgBottomImageUrl;
	}
	
	public String getBGTopImagePath() {
		return bgTopImagePath;
	}
	
	public String getBGBottomImagePath() {
		return bgBottomImagePath;
	}
	
	public String getNotificationLargeIcon() {
		return this.gcmNotificationLargeIcon;
	}
	
	public int getNotificationPriority() {
		return this.notiBarPriority;
	}
	
	public int getNotificationOptions() {
		return this.notificationOptions;
	}
	
	public boolean isOnGoing() {
		return this.isOnGoing;
	}
	
	public boolean autoCancel() {
		return this.autoCancel;
	}

	public boolean onlyAlertOnce() {
		return this.onlyAlertOnce;
	}
	
	public boolean isExpandNoti() {
		return expandNotiBar;
	}
	
	public boolean isDialogBGColor(){
		return setDialogBGColor;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	
	public int[] getLight() {
		return lights;
	}

	public long[] getVibrates() {
		return vibrates;
	}

	/**
	 * True once setGCMMessage got past title, content and type. A message missing type still
	 * leaves title and content set but fails here.
	 */
	public boolean available() {
		return type != null && title != null && content != null;
	}

	private static final String PP_GCM_EXPAND_TEXT = "expand_text";
	/**
	 * Set when an expand_text key is present, whatever its value.
	 */
	boolean expand_text = false;
	public Boolean getExpandText(){
		return expand_text;
	}
	
	
	/**
	 *  title        ; 제목
	 *  content	     ; 내용
	 *  url	         ; url
	 *  title_color  ; 제목색
	 *  noti_bg_color; 노티 배경색
	 *  content_color; 내용색
	 *  bg_top_image_url ; 배경 상단 이미지 url
	 *  bg_bottom_image_url ; 배경 하단 이미지 url
	 *  noti_bg_image_url ; 노티 배경이미지 url
	 *  bg_color     ; 다이얼로그 배경색(default: 0(투명))
	 *  id	         ; 알람 고유 아이디
	 *  expand_text  ; 텍스트 확장 여부
	 *  extra_info          ; 기타 정보
	 *  user_payload        ; 앱에 전달할 페이로드
	 *  
	 *  gcm_notification_large_icon
	 *  priority : max | high | default | low | min(default 0)
	 *  defaults : light | vibrate | sound | all (이 값이 없으면 vibrate | sound)
	 *  lights   : 색상,켜지는시간,꺼지는시간(ex: FFFF0000,500,1000) -- argb순
	 *  vibrates : 진동 패턴 배열
	 *  ongoing	 : true | false(default false)
	 *  auto_cancel : true | false(default true)
	 *  only_alert_once : true | false(default true)
	 */

	 /*
	  * JSON string list
	  * Type(Required)
	  * 	ad:
	  * 	fight:
	  * 	game:
	  * 	gift:
	  * 	alarm:		
	  * title(Required)
	  * content(Required)
	  * url
	  * id
	  * title_color
	  * content_color
	  * noti_bg_color
	  * noti_bg_image_url
	  * bg_top_image_url
	  * bg_top_image_path
	  * bg_bottom_image_url
	  * bg_bottom_image_path
	  * bg_color
	  * lights
	  * vibrates
	  * extra_info
	  * user_payload
	  * */	
	private static final String PP_GCM_ALARM_ID 			= "id";
	private static final String PP_GCM_TYPE 				= "type";
	private static final String PP_GCM_URL 					= "url";

	private static final String PP_GCM_TITLE_COLOR 			= "title_color";
	private static final String PP_GCM_CONTENT_COLOR 		= "content_color";
	
	private static final String PP_GCM_BG_COLOR 			= "bg_color";
	private static final String PP_GCM_NOTI_BG_COLOR 		= "noti_bg_color";
	private static final String PP_GCM_NOTI_BG_IMAGE_URL 	= "noti_bg_image_url";
	private static final String PP_GCM_BG_TOP_IMAGE_URL 	= "bg_top_image_url";
	private static final String PP_GCM_BG_TOP_IMAGE_PATH 	= "bg_top_image_path";
	private static final String PP_GCM_BG_BOTTOM_IMAGE_URL 	= "bg_bottom_image_url";
	private static final String PP_GCM_BG_BOTTOM_IMAGE_PATH = "bg_bottom_image_path";
	private static final String PP_GCM_EXTRA_INFO 			= "extra_info";
	private static final String PP_GCM_USER_PAYLOAD 		= "user_payload";
	
	private static final String PP_GCM_LARGE_ICON = "gcm_notification_large_icon";
	private static final String PP_GCM_PRIORITY_NOTI_BAR = "priority";
	private static final String PP_GCM_DEFAULTS_NOTI_BAR = "defaults";
	private static final String PP_GCM_LIGHTS_NOTI_BAR = "lights";
	private static final String PP_GCM_VIBRATES_NOTI_BAR = "vibrates";
	private static final String PP_GCM_ONGOING_NOTI_BAR = "ongoing";
	private static final String PP_GCM_AUTOCANCEL_NOTI_BAR = "auto_cancel";
	private static final String PP_GCM_ONLY_ALERT_ONCE_NOTI_BAR = "only_alert_once";

	/**
	 * Copies the message into the fields in a fixed order. It returns false on the first JSON or
	 * number parse error, leaving the fields read before that error assigned.
	 */
	public boolean setGCMMessage(JSONObject msg) {

		try {
			// Without a plain title key, title and content come from keys suffixed with "." plus
			// the KOR, JPN or ZHO code from Util.getLocaleCode(), otherwise ENG; a missing key for
			// that code ends parsing. With a plain title key, content must be plain too.
			if (!msg.has(PP_GCM_TITLE_WORD)) {
				if(Util.getLocaleCode() == LocalCd.KOR){
					title 								= msg.getString(PP_GCM_TITLE_WORD + "." + LocalCd.KOR);
					content 							= msg.getString(PP_GCM_CONTENT_WORD + "."+ LocalCd.KOR);
				} else if(Util.getLocaleCode() == LocalCd.JPN){
					title 								= msg.getString(PP_GCM_TITLE_WORD + "."	+ LocalCd.JPN);
					content 							= msg.getString(PP_GCM_CONTENT_WORD + "."	+ LocalCd.JPN);
				} else if(Util.getLocaleCode() == LocalCd.ZHO){
					title 								= msg.getString(PP_GCM_TITLE_WORD + "."	+ LocalCd.ZHO);
					content 							= msg.getString(PP_GCM_CONTENT_WORD + "." + LocalCd.ZHO);
				} else {
					title 								= msg.getString(PP_GCM_TITLE_WORD + "."	+ LocalCd.ENG);
					content 							= msg.getString(PP_GCM_CONTENT_WORD + "." + LocalCd.ENG);
				}
			} else {
				title 								= msg.getString(PP_GCM_TITLE_WORD);
				content 							= msg.getString(PP_GCM_CONTENT_WORD);
			}
			// type is read after title and content, so a missing type fails the parse with those
			// two already set.
			type 									= msg.getString(PP_GCM_TYPE);
			
			if (msg.has(PP_GCM_URL))
				url 								= msg.getString(PP_GCM_URL);

			if (msg.has(PP_GCM_ALARM_ID))
				alarm_id 							= msg.getString(PP_GCM_ALARM_ID);
			
			// Each color key both supplies its string and asks for the expanded layout; absent
			// keys fall back to the defaults.
			if (msg.has(PP_GCM_TITLE_COLOR)){
				titleColorStr 						= msg.getString(PP_GCM_TITLE_COLOR);
				expandNotiBar 						= true;
			} else 												titleColorStr = PP_GCM_COLOR_TITLE_DEFAULT;

			if (msg.has(PP_GCM_CONTENT_COLOR)){
				contentColorStr 					= msg.getString(PP_GCM_CONTENT_COLOR);
				expandNotiBar 						= true;
			} else 												contentColorStr = PP_GCM_COLOR_CONTENT_DEFAULT;

			if (msg.has(PP_GCM_NOTI_BG_COLOR)){
				bgNotiColorStr 						= msg.getString(PP_GCM_NOTI_BG_COLOR);
				expandNotiBar 						= true;
			} else 												bgNotiColorStr = PP_GCM_COLOR_NOTI_BG_DEFAULT;

			// An empty image URL is stored but does not ask for the expanded layout.
			if (msg.has(PP_GCM_NOTI_BG_IMAGE_URL)){
				bigImageUrl 						= msg.getString(PP_GCM_NOTI_BG_IMAGE_URL);
				if(!bigImageUrl.isEmpty()){
					expandNotiBar = true;
				}
			}

			if (msg.has(PP_GCM_BG_TOP_IMAGE_URL))
				bgTopImageUrl 						= msg.getString(PP_GCM_BG_TOP_IMAGE_URL);

			if (msg.has(PP_GCM_BG_BOTTOM_IMAGE_URL))
				bgBottomImageUrl 					= msg.getString(PP_GCM_BG_BOTTOM_IMAGE_URL);

			if (msg.has(PP_GCM_BG_TOP_IMAGE_PATH))
				bgTopImagePath 						= msg.getString(PP_GCM_BG_TOP_IMAGE_PATH);

			if (msg.has(PP_GCM_BG_BOTTOM_IMAGE_PATH))
				bgBottomImagePath 					= msg.getString(PP_GCM_BG_BOTTOM_IMAGE_PATH);

			if (msg.has(PP_GCM_EXTRA_INFO))
				extraInfo 							= msg.getString(PP_GCM_EXTRA_INFO);
			
			if (msg.has(PP_GCM_USER_PAYLOAD))
				user_payload 						= msg.getString(PP_GCM_USER_PAYLOAD);

			if (msg.has(PP_GCM_BG_COLOR)) {
				bgColor 							= msg.getString(PP_GCM_BG_COLOR);
				setDialogBGColor 					= true;
			} else {
				// Empty rather than null, so argb maps it to 0.
				bgColor 							= "";
			}
			
			if (msg.has(PP_GCM_LARGE_ICON)) {
				gcmNotificationLargeIcon 			= msg.getString(PP_GCM_LARGE_ICON);
			}
			
			
			if(msg.has(PP_GCM_EXPAND_TEXT)){
				this.expand_text 					= true;
			}
			
			if(msg.has(PP_GCM_PRIORITY_NOTI_BAR)){
				String priority 					= msg.getString(PP_GCM_PRIORITY_NOTI_BAR);
				if(priority.equals("max")) 			this.notiBarPriority = 2;
				else if(priority.equals("high")) 	this.notiBarPriority = 1;
				else if(priority.equals("low")) 	this.notiBarPriority = -1;
				else if(priority.equals("min")) 	this.notiBarPriority = -2;
				else 								this.notiBarPriority = 0;
			}

			// Rebuilds the flags from zero: tokens are split on "|" and trimmed, "all" wins and
			// stops the scan, and unknown words are ignored. For example, "vibrate | light" gives
			// DEFAULT_VIBRATE|DEFAULT_LIGHTS, and a value with no known word leaves 0.
			if(msg.has(PP_GCM_DEFAULTS_NOTI_BAR)){
				String defaults=msg.getString(PP_GCM_DEFAULTS_NOTI_BAR); 
				String optionArr[] = defaults.split("\\|");
				PPLog.d("pplus_gcm", PP_GCM_DEFAULTS_NOTI_BAR+" : " + defaults + ", " + optionArr.length); 
				notificationOptions = 0;
				for(String opt:optionArr) {
					PPLog.d("pplus_gcm", " opt : " + opt );
					if(opt.trim().equals("all"))  {
						notificationOptions = Notification.DEFAULT_ALL;
						break;
					}
					if(opt.trim().equals("vibrate"))  	notificationOptions |= Notification.DEFAULT_VIBRATE;
					else if(opt.trim().equals("sound"))  notificationOptions |= Notification.DEFAULT_SOUND;
					else if(opt.trim().equals("light")) 	notificationOptions |= Notification.DEFAULT_LIGHTS;
				}
				PPLog.d("pplus_gcm", "notification options receive : "+notificationOptions );
			}
			// The vibration pattern depends on the flags just computed, so this step must follow
			// the defaults step.
			if((notificationOptions & Notification.DEFAULT_VIBRATE) !=0) {
				// An explicit array is copied element by element as longs; a non-numeric element
				// throws JSONException and ends parsing.
				if(msg.has(PP_GCM_VIBRATES_NOTI_BAR)){
					JSONArray array=msg.getJSONArray(PP_GCM_VIBRATES_NOTI_BAR);
					vibrates = new long[array.length()];
					for(int i=0;i<array.length();i++){
						vibrates[i] =array.getLong(i);
						PPLog.d("pplus_gcm", "vibrate "+i+" : "+vibrates[i]);
					}
					expandNotiBar = true;
				} else  {
					// fall back to the "push_vibrate" manifest meta-data
					try {
						// Falls back to the app manifest meta-data, parsing its string with Gson
						// as a JSON long array. An empty value, or any failure such as a missing
						// meta-data bundle, gives {500, 500}.
						ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
						Bundle metaData = appInfo.metaData;
						String push_vibrate = metaData.getString("push_vibrate");
						Log.d("pplus", "push_vibrate:" + push_vibrate);
						if (push_vibrate != null && push_vibrate.length() > 0) {
							vibrates = Util.getGson().fromJson(push_vibrate, long[].class);
						} else {
							vibrates = new long[] { 500L, 500L };
						}
					} catch (Exception e) {
						vibrates = new long[] { 500L, 500L };
					}
				}
			} else {
				vibrates = null;
			}
			if((notificationOptions & Notification.DEFAULT_LIGHTS) !=0) {
				if(msg.has(PP_GCM_LIGHTS_NOTI_BAR)){
					String colorstr = msg.getString(PP_GCM_LIGHTS_NOTI_BAR);
					// The value is expected as colour,on ms,off ms in argb order, e.g.
					// "FFFF0000,500,1000"; spaces around the parts are ignored.
					String[] strArr = colorstr.split("\\,");
					// Only an exact three-part value replaces lights, giving for example
					// {0xFFFF0000, 500, 1000}. Any other part count leaves lights as it was but
					// still asks for the expanded layout.
					if(strArr.length==3) {
						lights = new int[]{argb(strArr[0].trim()), Integer.parseInt(strArr[1].trim()), Integer.parseInt(strArr[2].trim())};
						PPLog.d("pplus_gcm", "light color:"+lights[0] + ", on:"+lights[1] + ", off:"+lights[2]);
					}
					expandNotiBar = true;
				} else lights = new int[]{Color.WHITE,0,0};
			} else {
				lights = null;
			}
			
			// ongoing is set only by the exact string "true", while auto_cancel and
			// only_alert_once are cleared only by the exact string "false"; any other value keeps
			// the current setting.
			if(msg.has(PP_GCM_ONGOING_NOTI_BAR)){
				if(msg.getString(PP_GCM_ONGOING_NOTI_BAR).equals("true")){
					isOnGoing = true; 
				}
			}
			
			if(msg.has(PP_GCM_AUTOCANCEL_NOTI_BAR)){
				if(msg.getString(PP_GCM_AUTOCANCEL_NOTI_BAR).equals("false")){
					autoCancel = false; 
				}
			}
			if(msg.has(PP_GCM_ONLY_ALERT_ONCE_NOTI_BAR)){
				if(msg.getString(PP_GCM_ONLY_ALERT_ONCE_NOTI_BAR).equals("false")){
					onlyAlertOnce = false; 
				}
			}
		} catch (JSONException | NumberFormatException je) {
			// Logs the partly filled state before reporting failure.
			PPLog.d("pplus_gcm", toString() );
			PPLog.e(PP_GCM_CLASSTAG, "Invalid GCM Message : Json error " + je.getMessage());
			return false;
		} 
		return true;

	}

	/**
	 * Summary for logging. It leaves out alarm_id, lights, vibrates and the layout flags, and
	 * prints unset strings as null.
	 */
	public String toString(){
		return 	"GCM Message title:"+title+", content:"+content+", type:"+type
				+", url:"+url+", titleColor:"+titleColorStr+", contentColor:"+contentColorStr
				+", bgNotiColor:"+bgNotiColorStr+", bigImageUrl:"
				+bigImageUrl+", bgTopImageUrl:"+bgTopImageUrl+", bgBottomImageUrl:"+bgBottomImageUrl			
				+", bgTopImagePath:"+bgTopImagePath+", bgBottomImagePath:"+bgBottomImagePath
				+", bgColor:"+ bgColor
				+", extraInfo:"+ extraInfo + ", notiBarPriority:"+this.notiBarPriority + ", notiBarOptions:"+this.notificationOptions
				+ ", onGoing:"+isOnGoing+", autoCancel:"+autoCancel+", onlyAlertOnce:"+onlyAlertOnce
				+ ", gcmNotificationLargeIcon:" + gcmNotificationLargeIcon
				+ ", user_payload:" + user_payload;
	}

	private static final String PP_GCM_CLASSTAG = "pplus_gcm";
}
