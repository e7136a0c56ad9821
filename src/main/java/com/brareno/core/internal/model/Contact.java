package com.brareno.core.internal.model;

/**
 * Contact (address book) state of a member, as the server sends it. No field of it is read in the SDK.
 */
public class Contact {

}
