/*
 * Checks member attribute strings against fixed rules: an email pattern, a password length of 8 to
 * 32 and a nickname length of 2 to 12, with both bounds inclusive.
 */
package com.brareno.core.internal.model;

import java.util.regex.Pattern;

public class MemberValidator {

	public static final int PASSWD_LENGTH_MIN = 8;
	public static final int PASSWD_LENGTH_MAX = 32;
	public static final int NICKNAME_LENGTH_MIN = 2;
	public static final int NICKNAME_LENGTH_MAX = 12;

	private static Pattern emailCheckRegEx; // 컴파일된 정규식

	static {
		emailCheckRegEx = Pattern.compile("^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@(?:\\w+\\.)+\\w+$");
	}

	private static boolean isValidEmailFormat(String email) {
		return emailCheckRegEx.matcher(email).matches();
	}

	/**
	 * @return true if format is valid, otherwise false
	 */
	public static boolean isValidMemberAttrFormat(MemberAttribute attribute, String strValue) {
		switch (attribute) {
		case EMAIL:
			if (strValue == null || strValue.length() < 0 || !isValidEmailFormat(strValue)) {
				return false;
			}
			break;
		case PASSWORD:
			if (strValue == null || strValue.length() < PASSWD_LENGTH_MIN || strValue.length() > PASSWD_LENGTH_MAX) {
				return false;
			}
			break;
		case NICKNAME:
			if (strValue == null || strValue.length() < NICKNAME_LENGTH_MIN || strValue.length() > NICKNAME_LENGTH_MAX) {
				return false;
			}
			break;
			
		// Any other attribute is accepted without checking, even a null value.
		default:
			break;
		}
		return true;
	}

}
