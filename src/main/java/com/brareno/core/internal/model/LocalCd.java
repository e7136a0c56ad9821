/*
 * Maps the supported locales to language codes. getLocalCdByLangCd matches exactly and
 * case-sensitively, so "KO", null or an unknown code falls back to ENG.
 */
package com.brareno.core.internal.model;

public enum LocalCd {
	KOR("ko"),
	ENG("en"),
	JPN("ja"),
	ZHO("zh");
	
	
	private  String langCd;
	
	private LocalCd(String langCd) {
		this.langCd  = langCd;
		
	}
	
	public static LocalCd getLocalCdByLangCd(String langCd) {
		for(LocalCd localCd : LocalCd.values()) {
			if(localCd.langCd.equals(langCd)) {
				return localCd;
			}
		}
		return ENG;
	}
	
	public String getLangCd() {
		return langCd;
	}
	
	
}
