package com.brareno.core.internal.model;

/**
 * A friend found through the address book. No field of it is read in the SDK.
 */
public class ContactFriend {

}
