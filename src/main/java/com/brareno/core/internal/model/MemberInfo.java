/*
 * Member record that adds recent-activity, adult-auth and contact details on top of BasicMember.
 * The added fields start as null or 0, except adultAuthYn, which starts as N. getFeeling never
 * returns null or an empty string.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.BasicMember;
import com.brareno.core.model.YN;

import java.util.Date;

/**
 * @see com.brareno.core.model.BasicMember 참고
 */
public class MemberInfo extends BasicMember {
	private static final long serialVersionUID = -8331472709205694160L;

	private long recentAppId;
	private Date lastMsgDt = null;
	/**
	 * Defaults to N, whereas App starts its adultAuthYn at Y.
	 */
	private YN adultAuthYn = YN.N;
	private Date recentLoginDt = null;
	private Date adultAuthDt = null;
	private String recentAppTitle = null;
	private String feeling = null;
	/**
	 * Has no getter or setter here and appears only in toString.
	 */
	private String friendAcceptCd = null;
	/**
	 * Readable through getContact, but this class has no setter for it.
	 */
	private Contact contact = null;

	public MemberInfo() {
	}

	public Date getAdultAuthDt() {
		return adultAuthDt;
	}

	/**
	 * @return YN
	 * @see com.brareno.core.model.YN
	 */
	public YN getAdultAuthYn() {
		return adultAuthYn;
	}

	public Contact getContact() {
		return contact;
	}

	public String getFeeling() {
		
		// A null or empty feeling comes back as three spaces, so the result always has a length of
		// at least one; any other value, even blank, is returned as is.
		if(feeling == null || feeling.length() < 1) {
			return "   ";
		}
		return feeling;
	}

	public Date getLastMsgDt() {
		return lastMsgDt;
	}

	public long getRecentAppId() {
		return recentAppId;
	}

	public String getRecentAppTitle() {
		return recentAppTitle;
	}

	public Date getRecentLoginDt() {
		return recentLoginDt;
	}

	public void setAdultAuthDt(Date adultAuthDt) {
		this.adultAuthDt = adultAuthDt;
	}

	/**
	 * @param adultAuthYn
	 *            YN
	 * @see com.brareno.core.model.YN
	 */
	public void setAdultAuthYn(YN adultAuthYn) {
		this.adultAuthYn = adultAuthYn;
	}

	public void setFeeling(String feeling) {
		this.feeling = feeling;
	}

	public void setLastMsgDt(Date lastMsgDt) {
		this.lastMsgDt = lastMsgDt;
	}

	public void setRecentAppId(long recentAppId) {
		this.recentAppId = recentAppId;
	}

	public void setRecentAppTitle(String recentAppTitle) {
		this.recentAppTitle = recentAppTitle;
	}

	public void setRecentLoginDt(Date recentLoginDt) {
		this.recentLoginDt = recentLoginDt;
	}

	@Override
	public String toString() {
		return "MemberInfo [recentAppId=" + recentAppId + ", lastMsgDt=" + lastMsgDt + ", adultAuthYn=" + adultAuthYn
				+ ", recentLoginDt=" + recentLoginDt + ", adultAuthDt=" + adultAuthDt + ", recentAppTitle="
				+ recentAppTitle + ", feeling=" + feeling + ", friendAcceptCd=" + friendAcceptCd + ", contact="
				+ contact + "]";
	}

}
