/*
 * Carries the outcome of a push token registration: the topic lists to subscribe and unsubscribe,
 * a header option string, whether registration happened, and the notification flag.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

public class RegisterTokenResult {
	String[] unsubscription;   // unregister token 조회 
	String[] subscription;     // subscription to token 조회
	String fcmheader;          // fcm header option info 조회
	boolean register;
	YN c2dmNotificationYn;     // 알림 수신여부
	

	public String getFcmheader() {
		return fcmheader;
	}

	public String[] getSubscription() {
		return subscription;
	}

	public String[] getUnsubscription() {
		return unsubscription;
	}

	/**
	 * Converts the stored YN to a boolean through YN.getBoolean, so callers get a boolean even
	 * though the field is YN.
	 */
	public boolean isC2dmNotificationYn() {
		return YN.getBoolean(c2dmNotificationYn);
	}

	public boolean isRegister() {
		return register;
	}

	public void setC2dmNotificationYn(YN c2dmNotificationYn) {
		this.c2dmNotificationYn = c2dmNotificationYn;
	}

	/**
	 * Boolean overload: YN.getYN maps the flag to a YN, so both setters write the same field.
	 */
	public void setC2dmNotificationYn(boolean enable) {
		this.c2dmNotificationYn = YN.getYN(enable);
	}

	public void setFcmheader(String fcmheader) {
		this.fcmheader = fcmheader;
	}

	public void setRegister(boolean register) {
		this.register = register;
	}

	public void setSubscription(String[] subscription) {
		this.subscription = subscription;
	}

	public void setUnsubscription(String[] unsubscription) {
		this.unsubscription = unsubscription;
	}

	@Override
	public String toString() {
		return "RegisterTokenResult [register=" + register + ", c2dmNotificationYn=" + c2dmNotificationYn ;
	}
}
