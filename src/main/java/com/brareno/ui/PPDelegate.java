/*
 * Lists the SDK events the host receives, each carrying its payload as one string except the retry
 * signals; most come in success and failure pairs, such as onLogin and onLoginFail or onPurchase
 * and onPurchaseFail.
 */
package com.brareno.ui;

import com.brareno.core.internal.PPCore;

/**
 * Receives the SDK's events that have no per-call callback (PPFacade forwards them to Unity).
 * onSnsConnectStatusChanged comes from the core's status listener.
 */
public interface PPDelegate extends PPCore.StatusListener {

	void onProfile(String data);

	void onProfileFail(String data);

	void onProfileChange(String data);

	void onProfileAll(String data);

	void onProfileAllFail(String data);

	void onSendInvitation(String data);

	void onSendInvitationFail(String data);

	void onShareInvitation(String data);

	void onShareInvitationFail(String data);

	void onRequest(String data);

	void onRequestFail(String data);

	void onReceiveNotification(String data);

	void onPurchase(String data);

	void onPurchaseFail(String data);

	void onLogin(String data);

	void onLoginFail(String data);

	void onLogout(String data);

	void onLogoutFail(String data);

	void onMemberApproved(String data);

	void onMemberApprovedFail(String data);

	/**
	 * onInspection and onForceClose both carry an inspection payload string.
	 */
	void onInspection(String inspection);

	void onForceClose(String inspection);

	void onPriceLocalization(String localization);

	void onPriceLocalizationFail(String localization);

	void onExportContacts(String contacts);

	void onExportContactsFail(String contactsfail);

	void onCheckDeviceContacts(String deviceContacts);

	void onCheckDeviceContactsFail(String deviceContactsfail);

	void onViewClose(String msg);

	void onRetryPurchase(String productId);

	/**
	 * onRetryUnfinishedPurchaseStart and End bracket a retry run; GoogleplayUtil's callback-free
	 * retry reaches the End call even when the store could not be read.
	 */
	void onRetryUnfinishedPurchaseStart();

	void onRetryUnfinishedPurchaseEnd();

	void onUnfinishedPurchaseItemCount(long offline_issue_cnt);
}
