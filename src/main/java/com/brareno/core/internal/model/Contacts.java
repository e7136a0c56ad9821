package com.brareno.core.internal.model;

import com.google.gson.a.a_2;

import java.util.List;

public class Contacts {
	@a_2(serialize = true, deserialize = true)
	public ContactsItemSelf my = null;
	@a_2(serialize = true, deserialize = true)
	public List<ContactsItem> friend = null;

	@Override
	public String toString() {
		return "Contacts [my=" + my + ", friend=" + friend + "]";
	}

	
}
