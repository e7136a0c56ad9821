package com.brareno.core.internal.model;

/**
 * One selectable area of the profile area list. No field of it is read in the SDK.
 */
public class AreaItem {

}
