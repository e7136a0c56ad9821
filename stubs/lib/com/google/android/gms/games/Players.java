// Stand-in for Play games' Players (play-services-games AAR): the one local player the sign-in
// stand-in signs in.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
	private static final Player LOCAL_PLAYER = new Player("local_player_1", "Local Player");

	Players() {
	}

	public String getCurrentPlayerId(GoogleApiClient client) {
		return getCurrentPlayer(client).getPlayerId();
	}

	public Player getCurrentPlayer(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected");
		}
		return LOCAL_PLAYER;
	}
}
