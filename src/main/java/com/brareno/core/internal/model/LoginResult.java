/*
 * Holder for a login response: the member, access token, current app title and publisher, the app
 * list, and SNS registration info per key. It also carries flags for adult auth, profile update
 * and the contact steps. Object fields start null and flags false until set through the setters.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

import java.util.List;
import java.util.Map;

public class LoginResult {
	/**
	 * Read and written through getAppPublisher and setAppPublisher, whose names differ from the
	 * field name.
	 */
	private String currentAppPublisher;
	
	private String currentAppTitle; // 현재 앱 이름

	private String pmangUsn;

	private Member member;

	private String accessToken;

	private JsonObjectWrapper extraInfos;

	private boolean requireAdultAuth;

	private boolean expireAdultAuth;

	private PersonCert personCert;

	private List<App> apps;

	private Map<String, SnsRegInfo> snsInfos;

	private boolean requireProfileUpdate;

	/**
	 * contact, personCert and the four contact flags below have getters but no setters in this
	 * class, so they keep null or false unless assigned without the setters.
	 */
	private Contact contact;

	private boolean contactRequireImport;

	private boolean contactRequirePhoneAuth;

	private boolean contactRequirePhoneAuthConfirm;

	private boolean contactFriendMapping;

	private boolean externUnregister;

	public LoginResult() {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAppPublisher() {
		return currentAppPublisher;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller that changes it changes this result;
	 * getSnsInfos does the same with its map.
	 */
	public List<App> getApps() {
		return apps;
	}

	public Contact getContact() {
		return contact;
	}

	public String getCurrentAppTitle() {
		return currentAppTitle;
	}

	public JsonObjectWrapper getExtraInfos() {
		return extraInfos;
	}

	public Member getMember() {
		return member;
	}

	public PersonCert getPersonCert() {
		return personCert;
	}

	public String getPmangUsn() {
		return pmangUsn;
	}

	public Map<String, SnsRegInfo> getSnsInfos() {
		return snsInfos;
	}

	public boolean isContactFriendMapping() {
		return contactFriendMapping;
	}

	public boolean isContactRequireImport() {
		return contactRequireImport;
	}

	public boolean isContactRequirePhoneAuth() {
		return contactRequirePhoneAuth;
	}

	public boolean isContactRequirePhoneAuthConfirm() {
		return contactRequirePhoneAuthConfirm;
	}

	public boolean isExpireAdultAuth() {
		return expireAdultAuth;
	}

	public boolean isExternUnregister() {
		return externUnregister;
	}

	public boolean isRequireAdultAuth() {
		return requireAdultAuth;
	}

	public boolean isRequireProfileUpdate() {
		return requireProfileUpdate;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setApps(List<App> apps) {
		this.apps = apps;
	}

	public void setCurrentAppTitle(String currentAppTitle) {
		this.currentAppTitle = currentAppTitle;
	}

	public void setExpireAdultAuth(boolean expireAdultAuth) {
		this.expireAdultAuth = expireAdultAuth;
	}

	public void setExternUnregister(boolean externUnregister) {
		this.externUnregister = externUnregister;
	}

	public void setExtraInfos(JsonObjectWrapper extraInfos) {
		this.extraInfos = extraInfos;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public void setPmangUsn(String pmangUsn) {
		this.pmangUsn = pmangUsn;
	}

	public void setRequireAdultAuth(boolean requireAdultAuth) {
		this.requireAdultAuth = requireAdultAuth;
	}

	public void setRequireProfileUpdate(boolean requireProfileUpdate) {
		this.requireProfileUpdate = requireProfileUpdate;
	}

	public void setSnsInfos(Map<String, SnsRegInfo> snsInfos) {
		this.snsInfos = snsInfos;
	}

	@Override
	public String toString() {
		// Covers only the member, access token, extra infos, requireAdultAuth, apps, SNS infos and
		// publisher; the other flags are left out.
		return "LoginResult [member=" + member + ", accessToken=" + accessToken + ", extraInfos=" + extraInfos
			+ ", requireAdultAuth=" + requireAdultAuth + ", apps=" + apps + ", snsInfos=" + snsInfos + ", appPublisher="
		+ currentAppPublisher + "]";
	}

	public void setAppPublisher(String currentAppPublisher) {
		this.currentAppPublisher = currentAppPublisher;
	}

}
