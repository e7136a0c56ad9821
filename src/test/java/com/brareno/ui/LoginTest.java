/*
 * Runs end-to-end login tests through the example UnityHost. Each test connects with GameHost,
 * calls SDK methods by their Unity command names, and checks both the frames sent back to Unity
 * and the members the local ApiServer recorded. tearDown resets the sign-in failure code and stops
 * the server, so neither reaches the next test.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.brareno.GameHost;
import com.brareno.example.UnityHost;
import com.brareno.stubs.server.ApiServer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Jobs 2-5: guest logins, SNS login and logout, Play games logout, account checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private UnityHost host;

	@After
	public void tearDown() {
		GoogleApiClient.setConnectionFailure(0);
		if (host != null && host.server() != null)
			host.server().stop();
	}

	private static JSONObject login(String listener) throws Exception {
		List<String> bodies = GameHost.frames(listener, "onLogin");
		// Expects exactly one onLogin body for the listener, with response_code 0, and returns
		// value.value, which holds member and access_token. The sent messages are the failure
		// text, so a mismatch shows them.
		assertEquals(UnityPlayer.getSentMessages().toString(), 1, bodies.size());
		JSONObject body = new JSONObject(bodies.get(0));
		assertEquals(0, body.getInt("response_code"));
		return body.getJSONObject("value").getJSONObject("value");
	}

	private ApiServer.Member member(long memberId) {
		for (ApiServer.Member m : host.server().members())
			if (m.memberId == memberId)
				return m;
		throw new AssertionError("no member " + memberId);
	}

	@Test
	public void guestLoginAnswersOnLoginWithTheMemberTheServerIssuedThenRegistersForPush() throws Exception {
		host = GameHost.connect("");
		host.run("call loginByGamePlayIdGuest [\"login\"]");

		JSONObject value = login("login");
		ApiServer.Member m = member(value.getJSONObject("member").getLong("member_id"));
		// A successful sign-in attaches the player id to the guest member. The push token shows
		// push registration ran after login, and the single onRetryUnfinishedPurchaseEnd frame
		// shows the purchase retry ended.
		assertEquals("local_player_1", m.playerId);
		assertEquals(m.token, value.getString("access_token"));
		assertNotNull(m.pushToken);
		assertEquals(1, GameHost.frames("main", "onRetryUnfinishedPurchaseEnd").size());
	}

	@Test
	public void failedSignInFallsBackToTheGuestLoginAndFreesTheLoginScreen() throws Exception {
		host = GameHost.connect("");
		// With a non-zero sign-in failure set, the guest login still succeeds, but the member gets
		// no player id.
		GoogleApiClient.setConnectionFailure(4);
		host.run("call loginByGamePlayIdGuest [\"login\"]");
		assertNull(member(login("login").getJSONObject("member").getLong("member_id")).playerId);

		// A second login entry point must still answer, which shows the failed sign-in released
		// the login screen.
		host.run("call loginByGamePlayIdGuest_DMQ [\"dmq\"]");
		login("dmq");

		GoogleApiClient.setConnectionFailure(0);
		host.run("call loginByGamePlayIdGuest [\"again\"]");
		assertEquals("local_player_1", member(login("again").getJSONObject("member").getLong("member_id")).playerId);
	}

	@Test
	public void cachedGuestLoginReturnsTheLastLoginUntilTheSnsLogout() throws Exception {
		host = GameHost.connect("");
		// With no earlier login, the call returns null and logs in. Afterwards it returns the
		// stored JSON string holding the same access token.
		assertNull(host.run("call loginByGamePlayIdGuestCache [\"cache\"]"));
		JSONObject value = login("cache");

		Object cached = host.run("call loginByGamePlayIdGuestCache [\"cache\"]");
		assertEquals(value.getString("access_token"), new JSONObject((String) cached).getJSONObject("value").getJSONObject("value").getString("access_token"));

		// The SNS logout clears that stored result.
		host.run("call LogoutByProviderSNS");
		assertNull(host.run("call loginByGamePlayIdGuestCache [\"cache\"]"));
	}

	@Test
	public void snsLoginSendsTheTokenAndSecretWhereTheServerReadsThem() throws Exception {
		host = GameHost.connect("");
		host.run("call LoginByProviderSNS [\"sns\", \"7\", \"sns-token\", \"sns-secret\", \"sns-id-1\"]");

		ApiServer.Member m = member(login("sns").getJSONObject("member").getLong("member_id"));
		assertEquals("sns-token", m.snsToken);
		// The secret argument ends up in the member's nickname on the server.
		assertEquals("sns-secret", m.nickname);
		assertEquals("sns-id-1", m.snsId);
	}

	@Test
	public void logoutAnswersOnLogoutAndASecondLogoutIsNotDropped() throws Exception {
		host = GameHost.connect("");
		host.run("call loginByGamePlayIdGuest [\"login\"]");
		login("login");

		host.run("call logoutWithGooglePlay [\"logout\"]");
		assertEquals("{\"response_code\":0,\"value\":true}", GameHost.frames("logout", "onLogout").get(0));
		// Being already logged out, the second call must still answer, with onLogoutFail.
		host.run("call logoutWithGooglePlay [\"logout2\"]");
		assertEquals(1, GameHost.frames("logout2", "onLogoutFail").size());
	}

	@Test
	public void checkOldMemberAndConflictCheckAnswerFromTheServer() throws Exception {
		host = GameHost.connect("");
		host.run("call LoginByProviderSNS [\"sns\", \"7\", \"sns-token\", \"sns-secret\", \"sns-id-1\"]");
		long memberId = login("sns").getJSONObject("member").getLong("member_id");

		host.run("call checkOldMember [\"old\", \"1\", \"sns-id-1\"]");
		// checkOldMember answers with the member id as plain text, while ConflictCheck answers
		// with a JSON value.
		assertEquals(String.valueOf(memberId), GameHost.frames("old", "onCheckmemberid").get(0));

		host.run("call ConflictCheck [\"conflict\", \"1\", \"sns-id-1\"]");
		assertEquals("{\"response_code\":0,\"value\":{\"conflict\":false,\"member_id\":0}}", GameHost.frames("conflict", "onConflict").get(0));
	}
}
