/*
 * The user's own contact entry: the inherited name, phone, email and nickname plus a country ISO
 * code, all set through the constructor.
 */
package com.brareno.core.internal.model;

import com.google.gson.annotations.Expose;

public class ContactsItemSelf extends ContactsItem {
	@Expose(serialize = true, deserialize = true)
	public String countryIso;

	public ContactsItemSelf(String countryIso, String name, String phone, String email, String nickname) {
		super(name, phone, email, nickname);
		this.countryIso = countryIso;
	}
	
	@Override
	public String toString() {
		return "ContactsItemSelf [countryIso=" + countryIso + "]";
	}

}
