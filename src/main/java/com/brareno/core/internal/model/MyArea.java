package com.brareno.core.internal.model;

/**
 * The member's profile area. No field of it is read in the SDK.
 */
public class MyArea {

}
