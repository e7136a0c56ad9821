package com.brareno.core.internal.model;

/**
 * Devices the member has used. No field of it is read in the SDK.
 */
public class DeviceUsed {

}
