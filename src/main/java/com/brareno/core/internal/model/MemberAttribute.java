/*
 * Three constants, one for each member field that has a format check.
 */
package com.brareno.core.internal.model;

/**
 * Member attribute whose format MemberValidator checks.
 */
public enum MemberAttribute {
	EMAIL, PASSWORD, NICKNAME
}
