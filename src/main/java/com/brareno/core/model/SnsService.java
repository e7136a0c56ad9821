/*
 * Lists the three login kinds: a guest account and two social networks.
 */
package com.brareno.core.model;

/**
 * SNS a member logs in with; name() is the sns_cd sent to the server.
 */
public enum SnsService {
	guest, facebook, twitter
}
