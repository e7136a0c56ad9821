/*
 * Holds an inspection notice: an open flag, a notice URL, and two lists of package names that
 * callers test a package against with isDisableApps and isNonKillApps.
 */
package com.brareno.core.model;

import java.util.List;

public class Inspection {
	private YN openYn;
	private List<String> disableApps;
	private List<String> nonKillApps;
	private String notiUrl;
	
	public List<String> getDisableApps() {
		return disableApps;
	}
	
	public List<String> getNonKillApps() {
		return nonKillApps;
	}
	
	public String getNotiUrl() {
		return notiUrl;
	}
	
	public YN getOpenYn() {
		return openYn;
	}
	
	/**
	 * Each entry is matched exactly and case-sensitively. The list must be set before either check
	 * runs, since the loop reads it directly, and packageName must be non-null whenever the list
	 * has entries.
	 */
	public boolean isDisableApps(String packageName) {
		for (String app : disableApps) {
			if(packageName.equals(app)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isNonKillApps(String packageName) {
		for (String app : nonKillApps) {
			if(packageName.equals(app)) {
				return true;
			}
		}
		return false;
	}
	
	public void setDisableApps(List<String> disableApps) {
		this.disableApps = disableApps;
	}
	
	public void setNonKillApps(List<String> nonKillApps) {
		this.nonKillApps = nonKillApps;
	}
	
	public void setNotiUrl(String notiUrl) {
		this.notiUrl = notiUrl;
	}
	
	public void setOpenYn(YN openYn) {
		this.openYn = openYn;
	}
	
	@Override
	public String toString() {
		return "Inspection [openYn=" + openYn + ", DisableApps=" + disableApps
				+ ", nonKillApps=" + nonKillApps + ", notiUrl=" + notiUrl + "]";
	}
}
