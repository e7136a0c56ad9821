/*
 * Converts between the server's Y/N flag and a Java boolean in both directions.
 */
package com.brareno.core.model;

/**
 * Yes/no flag as the server sends it ("Y" or "N").
 */
public enum YN {
	Y, N;

	/**
	 * A null flag counts as N.
	 */
	public static boolean getBoolean(YN yn) {
		return yn == Y;
	}

	public static YN getYN(boolean b) {
		return b ? Y : N;
	}
}
