/*
 * Holds the authorization details for one session: a token, a limit flag with its list of IDs, an
 * adult-auth requirement and a remaining count. Each field has its own setter and getter, but the
 * token is read through token() rather than a get-prefixed getter.
 */
package com.brareno.core.model;

import java.io.Serializable;
import java.util.List;

public class AuthInfo implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 5309364721203210844L;

	private String token;
	private boolean pmangidLimit;
	private List<String> pmangidList;
	private boolean requireAdultAuth;
	private int limitCount; // 남은횟수

	public int getLimitCount() {
		return limitCount;
	}
	public boolean getPmangidLimit() {
		return pmangidLimit;
	}

	public List<String> getPmangidList() {
		return pmangidList;
	}
	/**
	 * Joins the list into one comma-separated string with no brackets or spaces, so [a, b] becomes
	 * "a,b". A null list gives an empty string, and so does an empty list, since "[]" loses both
	 * brackets.
	 */
	public String getPmangidListStr() {
		if(pmangidList!=null){
			return pmangidList.toString().replace("[", "").replace("]", "").replace(", ", ",");
		}
		else
			return "";
		
	}
	public boolean getRequireAdultAuth() {
		return requireAdultAuth;
	}

	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}
	public void setPmangidLimit(boolean pmangidLimit) {
		this.pmangidLimit = pmangidLimit;
	}
	public void setPmangidList(List<String> pmangidList) {
		this.pmangidList = pmangidList;
	}
	public void setRequireAdultAuth(boolean requireAdultAuth) {
		this.requireAdultAuth = requireAdultAuth;
	}
	public void setToken(String token) {
		this.token = token;
	}
	@Override
	public String toString() {
		return "AuthInfo - requireAdultAuth=" + requireAdultAuth + ", pmangidLimit=" + pmangidLimit +
		", token=" + token + ", pmangidList=" + pmangidList + ", limitCount:" + limitCount + "]";
	}
	
	public String token() {
		return token;
	}

}
