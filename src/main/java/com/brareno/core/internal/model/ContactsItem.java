/*
 * Plain value holder for an address book entry whose four public fields Gson both writes and
 * reads.
 */
package com.brareno.core.internal.model;

import com.google.gson.annotations.Expose;

/**
 * One address book entry sent with the contacts export.
 */
public class ContactsItem {
	/**
	 * Expose matters only to a Gson built to skip unannotated fields; with both flags true, the
	 * field is written and read.
	 */
	@Expose(serialize = true, deserialize = true)
	public String name;
	@Expose(serialize = true, deserialize = true)
	public String phone;
	@Expose(serialize = true, deserialize = true)
	public String email;
	@Expose(serialize = true, deserialize = true)
	public String nickname;

	public ContactsItem(String name, String phone, String email, String nickname) {
		this.name = name;
		this.phone = phone;
		this.email = email;
		this.nickname = nickname;
	}
}
