/*
 * Pairs a packages string with a hash, both set once by the constructor.
 */
package com.brareno.core.model;

public class PackageInfo {
	private String mPackages;
	private String mHash;

	public PackageInfo(String packages, String hash) {
		mPackages = packages;
		mHash = hash;
	}
	
	public String getHash() {
		return mHash;
	}
	
	public String getPackages() {
		return mPackages;
	}
}
