/*
 * Purchase failure codes as plain strings; GoogleplayUtil.verify picks WRONG_MEMBER when the
 * server reports a wrong member, otherwise VERIFY.
 */
package com.brareno.core.model;

/**
 * Payment failures reported with a purchase; the codes are those of the same ErrorCode names.
 */
public enum PayErrorCode {
	API_ERR_PAY_VERIFY(ErrorCode.API_ERR_PAY_VERIFY.code),
	API_ERR_PAY_WRONG_MEMBER(ErrorCode.API_ERR_PAY_WRONG_MEMBER.code);

	public final String code;

	PayErrorCode(String code) {
		this.code = code;
	}
}
