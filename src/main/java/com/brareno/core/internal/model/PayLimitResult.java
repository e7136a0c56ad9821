package com.brareno.core.internal.model;

/**
 * The member's payment limit. No field of it is read in the SDK.
 */
public class PayLimitResult {

}
