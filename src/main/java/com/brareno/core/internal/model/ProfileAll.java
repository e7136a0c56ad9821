package com.brareno.core.internal.model;

/**
 * The member's whole profile. No field of it is read in the SDK.
 */
public class ProfileAll {

}
