package com.brareno.core.internal.model;

/**
 * An SNS account registered to a member, as the server sends it. No field of it is read in the SDK.
 */
public class SnsRegInfo {

}
