package com.brareno.core.internal.model;

/**
 * Member options, as the server sends them. No field of it is read in the SDK.
 */
public class OptionProfile {

}
