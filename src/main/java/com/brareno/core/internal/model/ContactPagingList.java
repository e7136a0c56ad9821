package com.brareno.core.internal.model;

import com.brareno.core.model.PagingList;

/**
 * A page of address book entries.
 */
public class ContactPagingList<T> extends PagingList<T> {

}
