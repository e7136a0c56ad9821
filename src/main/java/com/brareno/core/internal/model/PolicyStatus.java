/*
 * Holds one user's agreement flags for several terms documents, each a YN value, plus the date the
 * ad terms were agreed. Setters fill the fields and getters read them back, while
 * isAgreeRequirePolicy folds a subset of the flags into a single yes or no.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

import java.util.Date;

public class PolicyStatus {
	YN pmangEulaYn;
	YN mobileServiceEulaYn;
	YN privacyEulaYn;
	YN marketingEulaYn;
	YN adTermsAgreeYn;
	YN adNightAgreeYn;
	Date adTermsAgreeDt;

	public YN getAdNightAgreeYn() {
		return adNightAgreeYn;
	}

	public Date getAdTermsAgreeDt() {
		return adTermsAgreeDt;
	}

	public YN getAdTermsAgreeYn() {
		return adTermsAgreeYn;
	}

	public YN getMarketingEulaYn() {
		return marketingEulaYn;
	}

	public YN getMobileServiceEulaYn() {
		return mobileServiceEulaYn;
	}

	public YN getPmangEulaYn() {
		return pmangEulaYn;
	}

	public YN getPrivacyEulaYn() {
		return privacyEulaYn;
	}

	/**
	 * Only mobileServiceEulaYn and privacyEulaYn are compared with YN.Y, so a null flag counts as
	 * not agreed and the other flags never affect the result. Without ignoreAdTerms the ad check
	 * tests whether adTermsAgreeDt is set, not adTermsAgreeYn: both flags Y with a null date gives
	 * false, and with any date gives true.
	 */
	public boolean isAgreeRequirePolicy(boolean ignoreAdTerms) {
		if (ignoreAdTerms) {// 광고동의는 체크하지 않고, 이용약관 및 개인정보수집 이용 동의 여부만 check 한다.
			return (mobileServiceEulaYn == YN.Y && privacyEulaYn == YN.Y) ? true
					: false;
		}

		return (adTermsAgreeDt != null && mobileServiceEulaYn == YN.Y && privacyEulaYn == YN.Y) ? true
				: false;
	}

	public void setAdNightAgreeYn(YN adNightAgreeYn) {
		this.adNightAgreeYn = adNightAgreeYn;
	}

	public void setAdTermsAgreeDt(Date adTermsAgreeDt) {
		this.adTermsAgreeDt = adTermsAgreeDt;
	}

	public void setAdTermsAgreeYn(YN adTermsAgreeYn) {
		this.adTermsAgreeYn = adTermsAgreeYn;
	}

	public void setMarketingEulaYn(YN marketingEulaYn) {
		this.marketingEulaYn = marketingEulaYn;
	}

	public void setMobileServiceEulaYn(YN mobileServiceEulaYn) {
		this.mobileServiceEulaYn = mobileServiceEulaYn;
	}

	public void setPmangEulaYn(YN pmangEulaYn) {
		this.pmangEulaYn = pmangEulaYn;
	}

	public void setPrivacyEulaYn(YN privacyEulaYn) {
		this.privacyEulaYn = privacyEulaYn;
	}

	@Override
	public String toString() {
		return "PolicyStatus [pmangEulaYn=" + pmangEulaYn
				+ ", mobileServiceEulaYn=" + mobileServiceEulaYn
				+ ", privacyEulaYn=" + privacyEulaYn + ", marketingEulaYn="
				+ marketingEulaYn + ", adTermsAgreeYn=" + adTermsAgreeYn
				+ ", adNightAgreeYn=" + adNightAgreeYn + ", adTermsAgreeDt="
				+ adTermsAgreeDt + "]";
	}

}
