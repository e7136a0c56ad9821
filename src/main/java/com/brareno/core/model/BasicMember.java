/*
 * Base model that carries a member's id and nickname behind read-only getters; because it is
 * Serializable, its subclasses' fields serialize along with these two.
 */
package com.brareno.core.model;

import java.io.Serializable;

/**
 * Member id and nickname shared by every member model. The fields are protected so that
 * Member.clone can copy them by reflection from the same package.
 */
public class BasicMember implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 회원 ID */
	protected long memberId;

	/** 닉네임 */
	protected String nickname;

	public long getMemberId() {
		return memberId;
	}

	public String getNickname() {
		return nickname;
	}
}
