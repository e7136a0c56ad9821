/*
 * Gson payload pairing the user's own entry, my, with a friend list; both stay null until filled.
 */
package com.brareno.core.internal.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Contacts {
	@Expose(serialize = true, deserialize = true)
	public ContactsItemSelf my = null;
	@Expose(serialize = true, deserialize = true)
	public List<ContactsItem> friend = null;

	@Override
	public String toString() {
		return "Contacts [my=" + my + ", friend=" + friend + "]";
	}

	
}
