package com.brareno.core.internal.model;

/**
 * Identity certification of a member, as the server sends it. No field of it is read in the SDK.
 */
public class PersonCert {

}
