/*
 * Checks the game-facing purchase calls against the Google Play and ONE store billing services and
 * the local ApiServer that GameHost.connect starts. Each test logs in as a guest for one market,
 * sends text commands through host.run and reads what Unity got on an object and callback through
 * main or retried. Both helpers demand exactly one frame and then clear the sent list, so each
 * read only sees what the next command produces. The billing services keep static state across
 * tests, so tearDown resets them and stops the server. payment() reads the server's newest payment
 * record to compare its ids with what the callback carried.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.PlayBillingService;
import com.brareno.GameHost;
import com.brareno.example.UnityHost;
import com.brareno.stubs.server.ApiServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import d.c.b.a.o;

/** Jobs 6-9: buying with Google Play and ONE store, finishing, retrying unfinished purchases, local prices. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * JSON fragments passed to GameHost.connect; the market number decides which store's flow the
	 * purchase calls take, as the ONE store test's onestore_order_id field shows.
	 */
	private static final String GOOGLEPLAY = "\"android_target_market\":0,";
	private static final String ONESTORE = "\"android_target_market\":5,";

	private UnityHost host;

	@After
	public void tearDown() {
		// The paid flags and owned purchases are static, so a test that sets paid would otherwise
		// leak a successful purchase into the next one.
		PlayBillingService.reset();
		o.reset();
		if (host != null && host.server() != null)
			host.server().stop();
	}

	private void loggedIn(String market) throws Exception {
		host = GameHost.connect(market);
		host.run("call loginByGamePlayIdGuest [\"l\"]");
		// Drops the login's own frames so the first main() read after this sees only the purchase
		// answer.
		UnityPlayer.clearSentMessages();
	}

	/** The one body Unity got on "main" for that callback, parsed. */
	private static JSONObject main(String callback) throws Exception {
		List<String> bodies = GameHost.frames("main", callback);
		// Exactly one body is allowed; the full sent list is the failure message so a mismatch
		// shows every frame.
		assertEquals(UnityPlayer.getSentMessages().toString(), 1, bodies.size());
		UnityPlayer.clearSentMessages();
		return new JSONObject(bodies.get(0));
	}

	private static JSONArray retried() throws Exception {
		List<String> bodies = GameHost.frames("r", "onRetryUnfinishedPurchase");
		assertEquals(UnityPlayer.getSentMessages().toString(), 1, bodies.size());
		UnityPlayer.clearSentMessages();
		return new JSONObject(bodies.get(0)).getJSONArray("value");
	}

	private ApiServer.Payment payment() {
		List<ApiServer.Payment> payments = host.server().payments();
		// The newest record is the payment the last purchase call created.
		return payments.get(payments.size() - 1);
	}

	@Test
	public void googlePlayPurchaseIsCancelledByDefaultPaidWhenTheStoreSaysSoAndFinishedByConsuming() throws Exception {
		loggedIn(GOOGLEPLAY);
		assertEquals(true, host.run("call purchase [\"gem_100\"]"));
		// With no paid flag set the purchase ends in onPurchaseFail with 301, although the call
		// itself returned true.
		assertEquals(301, main("onPurchaseFail").getInt("response_code"));

		PlayBillingService.setPaid(true);
		host.run("call purchase [\"gem_100\", \"my payload\"]");
		JSONObject item = main("onPurchase").getJSONObject("value");
		ApiServer.Payment pay = payment();
		assertEquals(pay.payId, item.getString("pay_id"));
		assertEquals("gem_100", item.getString("inapp_id"));
		assertEquals("my payload", item.getString("user_payload"));
		// After a paid purchase the token stays owned in the store until finishPurchase consumes
		// it.
		assertTrue(PlayBillingService.isOwned(pay.purchaseToken));

		// Google Play's finish takes the purchase token first and the pay id second; afterwards
		// the server marks the payment finished and the store no longer owns the token.
		host.run("call finishPurchase [\"" + item.getString("purchase_token") + "\", \"" + pay.payId + "\"]");
		assertTrue(payment().finished);
		assertFalse(PlayBillingService.isOwned(pay.purchaseToken));
	}

	@Test
	public void onestorePurchaseIsCancelledByDefaultPaidWhenTheStoreSaysSoAndFinishedByConsuming() throws Exception {
		loggedIn(ONESTORE);
		host.run("call purchase [\"gem_100\"]");
		assertEquals(419, main("onPurchaseFail").getInt("response_code"));

		o.setPaid(true);
		host.run("call purchase [\"gem_100\", \"my payload\"]");
		JSONObject item = main("onPurchase").getJSONObject("value");
		ApiServer.Payment pay = payment();
		assertEquals(pay.payId, item.getString("pay_id"));
		assertEquals(pay.orderId, item.getString("onestore_order_id"));
		assertEquals(o.ownedPurchases().get(0).f(), item.getString("purchase_id"));

		// ONE store's finish passes the server's order id where Google Play passes the purchase
		// token.
		host.run("call finishPurchase [\"" + pay.orderId + "\", \"" + pay.payId + "\"]");
		assertTrue(payment().finished);
		assertTrue(o.ownedPurchases().isEmpty());

		host.server().expireTokens(); // the server refuses the payload
		host.run("call purchase [\"gem_100\"]");
		// With the server's tokens expired the purchase fails with 101 instead of the store's 419.
		assertEquals(101, main("onPurchaseFail").getInt("response_code"));
	}

	@Test
	public void retryUnfinishedPurchaseAnswersAnEmptyListThenTheVerifiedPurchaseLeftOwned() throws Exception {
		loggedIn(ONESTORE);
		host.run("call retryUnfinishedPurchase [\"r\"]");
		// Before any purchase the retry answers an empty array, not a failure.
		assertEquals(0, retried().length());

		o.setPaid(true);
		host.run("call purchase [\"gem_500\"]");
		String payId = main("onPurchase").getJSONObject("value").getString("pay_id");
		// The finished purchase was never finished, so the retry lists it with the same pay id.
		host.run("call retryUnfinishedPurchase [\"r\"]");
		JSONArray items = retried();
		assertEquals(1, items.length());
		assertEquals(payId, items.getJSONObject(0).getString("pay_id"));
		assertEquals("", items.getJSONObject(0).getString("error_code"));
	}

	@Test
	public void getPriceLocalizationAnswersTheStorePricesOrTheTimeoutCode() throws Exception {
		host = GameHost.connect("");
		host.run("call getPriceLocalization [[\"gem_100\", \"gem_500\"]]");
		JSONObject value = main("onPriceLocalization").getJSONObject("value");
		assertEquals("KRW", value.getString("currency_code"));
		JSONArray products = value.getJSONArray("products");
		assertEquals(2, products.length());
		assertEquals("gem_500", products.getJSONObject(1).getString("product_id"));
		// Prices come in micro units: 5,900 won times 1,000,000 gives 5900000000, which the
		// formatted price shows as ₩5,900.
		assertEquals("5900000000", products.getJSONObject(1).getString("price_micro"));
		assertEquals("₩5,900", products.getJSONObject(1).getString("price"));

		synchronized (PlayBillingService.class) { // the store answers no query until the time given has run out
			host.run("call getPriceLocalization [[\"gem_100\"], 100]");
		}
		// The second argument, 100, is the time allowed; it runs out while the lock is held, so
		// onPriceLocalizationFail carries 901.
		assertEquals(901, main("onPriceLocalizationFail").getInt("response_code"));
	}

	@Test
	public void purchaseIsRefusedLoggedOutAndAnOwnedPurchaseTheServerDidNotIssueIsNeitherReboughtNorReported() throws Exception {
		host = GameHost.connect(GOOGLEPLAY);
		// Logged out, the call itself returns false and sends no fail frame at all.
		assertEquals(false, host.run("call purchase [\"gem_100\"]"));
		assertTrue(GameHost.frames("main", "onPurchaseFail").isEmpty());

		host.run("call loginByGamePlayIdGuest [\"l\"]");
		// An owned purchase with the payload "forged", which the server never issued as a payment.
		String token = PlayBillingService.addOwnedPurchase(RuntimeEnvironment.getApplication().getPackageName(), "gem_100", "forged");
		UnityPlayer.clearSentMessages();
		host.run("call purchase [\"gem_100\"]");
		// Buying the same product again fails with 304 rather than starting a new purchase.
		assertEquals(304, main("onPurchaseFail").getInt("response_code"));

		host.run("call retryUnfinishedPurchase [\"r\"]");
		assertEquals(0, retried().length());
		// The retry still asks the server to verify the purchase, yet reports nothing and leaves
		// it owned.
		assertTrue(host.server().requests().contains("POST /market/v3/verify"));
		assertTrue(PlayBillingService.isOwned(token));
	}
}
