// Stand-in for Play games' Games entry class (play-services-games AAR, legacy GoogleApiClient API):
// the API and scope names, the Players access and sign-out.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
	public static final Api<GamesOptions> API = new Api<GamesOptions>("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("games");
	public static final Players Players = new Players();

	/** Signs the player out: the client no longer counts as connected. */
	public static void signOut(GoogleApiClient client) {
		// Returns nothing, unlike Play games' signOut, which returns a PendingResult.
		client.disconnect();
	}

	public static final class GamesOptions {
		GamesOptions() {
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			/** The stand-in shows no connecting popup. */
			public Builder setShowConnectingPopup(boolean showConnectingPopup) {
				return this;
			}

			public GamesOptions build() {
				return new GamesOptions();
			}
		}
	}
}
