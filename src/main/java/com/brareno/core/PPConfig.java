package com.brareno.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Immutable after construction: fields are final, optional settings are copied, and toMap returns
 * a read-only view.
 */
public final class PPConfig {
	/** 
	 * PPlus 서비스를 사용하기 위해 필요한 정보
	 * 초기화 후 변경하는 것을 지원하지 않습니다.
	 * */
	Map<String, String> map;
	
	/** App ID **/
	public final long appId;
	
	/** App Key **/
	public final String appKey;
	
	/** App Secret **/
	public final String appSecret;
	
	/** Target Server, 초기화시 개발서버 or 실제서버를 선택한다 */
	public final ApiServer targetServer;
	
	public final boolean adultAuthRequired;
	
	/** Optional configs */
	public final OptionalConfig optionalConfig;
	
	/**
	 * A null optionalConfig means all defaults. A given one is cloned, so later changes by the
	 * caller do not reach this config.
	 */
	public PPConfig(long appId, String appKey, String appSecret, ApiServer targetServer, boolean adultAuthRequired, OptionalConfig optionalConfig) {
		this.appId = appId;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.targetServer = targetServer;
		this.adultAuthRequired = adultAuthRequired;
		if (optionalConfig == null) {
			this.optionalConfig = new OptionalConfig();
		} else {
			this.optionalConfig = optionalConfig.clone();
		}
		
		// Must run after the fields are assigned, because the map reads appId, appKey and
		// appSecret.
		buildMap();
	}
	
	/**
	 * Builds map. This will be returned by toMap
	 */
	private void buildMap() {
		this.map = new HashMap<String, String>();
		// appKey and appSecret may be null here; HashMap accepts null values.
		map.put("app_id", Long.toString(appId));
		map.put("app_key", appKey);
		map.put("app_secret", appSecret);
		// Wrapping makes the map from toMap read-only; any put on it throws
		// UnsupportedOperationException.
		this.map = Collections.unmodifiableMap(map);
	}
	
	public Map<String, String> toMap() {
		return map;
	}
	
	/**
	 * PPlus 라이브러리 초기화 옵션.
	 * 잘 모르겠다면 옵션 없이 초기화 해주세요.
	 */
	public static class OptionalConfig implements Cloneable {
		/**
		 * Screen Orientation
		 * ScreenOrientation.PORTRAIT for portrait mode
		 * ScreenOrientation.LANDSCAPE for landscape mode  * default
		 */
		public ScreenOrientation screenOrientation = ScreenOrientation.LANDSCAPE;
		/** CS board screen orientation */
		public ScreenOrientation csboardOrientation = ScreenOrientation.LANDSCAPE;
		/**
		 * require log in to play game native view.
		 * default is true.
		 */
		public boolean requireLogin = true;
		/**
		 * Store used for in-app purchase.
		 */
		public PG pg = PG.NONE;
		/**
		 * Log for debug
		 */
		public LogLevel logLevel = LogLevel.ERROR;
		
		/** 
		 * 개별 cache dir path option.
		 */
		public String cacheDirPath = null;
		
		/** 
		 * To determine whether using crack tool checks
		 * 로그인시 crack 툴 체크 확인 여부 설정한다.
		 * 기본 설정값은 true
		 */
		public boolean checkCrackTools = true;
		
		/** 
		 * 완료되지 못한 인앱 결제 완료 처리를 로그인시점에서 시도한다.
		 */
		public boolean useRetryUnfinishedPurchaseOnlogin = true;
		
		/**
		 * VM 허용 여부.
		 * 기본값 true.
		 */
		public boolean allowVm = true;
		
		/**
		 * 동일 단말의 다른 앱과 NKID 및 통계정보를 공유하기 위함
		 * 기본값 false.
		 */
		public boolean shareUdid = false;
		
		/**
		 * DSA 여부.
		 * 기본값 true.
		 */
		public boolean isDsa = true;
		
		/**
		 * 게임인증 사용여부
		 */
		public boolean useInspection = false;
		
		/**
		 * 통계 사용여부 (default = true)  
		 */
		public boolean useAnalytics = true;
		
		/** 
		 * imei 사용여부
		 */
		public boolean useImei = true;

		/**
		 * Development 환경일때 수동으로 서버 설정을 할 수 있는 옵션값.
		 */
		public String developEnvServerHost = "dev.gameplatform.example";
		public int developEnvServerPort = 80;
		public String developEnvUrlPrefix = "";
		
		@Override
		public final OptionalConfig clone() {
			OptionalConfig oc = new OptionalConfig();
			oc.screenOrientation = this.screenOrientation;
			oc.csboardOrientation = this.csboardOrientation;
			oc.requireLogin = this.requireLogin;
			oc.pg = this.pg;
			oc.logLevel = this.logLevel;
			oc.cacheDirPath = this.cacheDirPath;
			oc.checkCrackTools = this.checkCrackTools;
			oc.useRetryUnfinishedPurchaseOnlogin = this.useRetryUnfinishedPurchaseOnlogin;
			oc.allowVm = this.allowVm;
			oc.shareUdid = this.shareUdid;
			oc.isDsa = this.isDsa;
			oc.useInspection = this.useInspection;
			oc.useAnalytics = this.useAnalytics;
			oc.useImei = this.useImei;
			oc.developEnvServerHost = this.developEnvServerHost;
			oc.developEnvServerPort = this.developEnvServerPort;
			oc.developEnvUrlPrefix  = this.developEnvUrlPrefix;
			return oc;
		}
	}
	
	/** server to target */
	public enum ApiServer {
		DEV,
		QA,
		REAL,
        REAL_GLOBAL,
		TQ,
		NEON_QA,
		NEON_REAL,
		NEON_RDY,
	}
	public enum PG {
		NONE,
		ONESTORE,
		TSTORE,
		GOOGLEPLAY,
		NSTORE,
	}
	/** config orientation */
	public enum ScreenOrientation {
		LANDSCAPE(0x02),
		PORTRAIT(0x01),
		SENSOR_LANDSCAPE(0x03),
		;
		
		/**
		 * Fixed per constant and never changed after the constant is created.
		 */
		public final int configOrientation;
		
		ScreenOrientation(int conf) {
			configOrientation = conf;
		}
	}
	
}
