/*
 * Drives Backing, the Google Play billing helper, against PlayBillingService bound through
 * Robolectric's shadow application. setUp binds the service, builds an activity and waits until
 * startSetup reports success, which every test relies on. buy runs a purchase end to end by taking
 * the recorded intent-sender request and feeding the service's purchase-screen result back into
 * handleActivityResult. Asynchronous queries and consumes are awaited by idling the main looper in
 * a bounded poll. tearDown resets the service's static paid flag and owned purchases.
 */
package com.brareno.ui.internal.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BackingTest {

	private Activity activity;
	private Backing backing;
	/**
	 * Filled by the purchase listener: index 0 holds the IabResult, index 1 the Purchase or null.
	 */
	private final Object[] purchaseResult = new Object[2];

	@Before
	public void setUp() {
		// Any bindService for the billing intent now connects to this binder.
		IBinder billing = Robolectric.setupService(PlayBillingService.class).onBind(null);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				PlayBillingService.bindIntent(), new ComponentName(PlayBillingService.PACKAGE, PlayBillingService.class.getName()), billing);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		backing = new Backing(activity);
		final IabResult[] setup = new IabResult[1];
		backing.startSetup(new Backing.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				setup[0] = result;
			}
		});
		// The setup result is posted to the main looper, so it must be idled before setup[0] is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(setup[0].isSuccess());
	}

	@After
	public void tearDown() {
		PlayBillingService.reset();
	}

	private void launch(String sku) {
		// Request code 100 and payload-1 are fixed; buy matches the activity result by the
		// recorded request code.
		backing.launchPurchaseFlow(activity, sku, 100, new Backing.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				purchaseResult[0] = result;
				purchaseResult[1] = purchase;
			}
		}, "payload-1");
	}

	/** Launches a purchase of sku and answers the store's purchase screen as the stand-in does. */
	private void buy(String sku) {
		launch(sku);
		// The purchase screen is started through an intent sender, which the shadow activity
		// records instead of showing.
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		Instrumentation.ActivityResult screen = PlayBillingService.purchaseScreenResult();
		// true means Backing recognised the request code and ran the purchase listener.
		assertTrue(backing.handleActivityResult(request.requestCode, screen.getResultCode(), screen.getResultData()));
	}

	private Inventory queryInventory() throws InterruptedException {
		final Inventory[] inventory = new Inventory[1];
		backing.queryInventoryAsync(true, java.util.Arrays.asList("gem_500"), new Backing.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				assertTrue(result.isSuccess());
				inventory[0] = inv;
			}
		});
		// Polls at most 200 × 10 ms, about two seconds, idling the main looper each time so the
		// listener's post runs.
		for (int i = 0; i < 200 && inventory[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return inventory[0];
	}

	@Test
	public void purchaseFlowEndsCancelledByDefault() throws Exception {
		buy("gem_100");

		// An unpaid purchase ends with the user-cancelled code and no Purchase, and nothing is
		// owned afterwards.
		assertEquals(Backing.IABHELPER_USER_CANCELLED, ((IabResult) purchaseResult[0]).getResponse());
		assertNull(purchaseResult[1]);
		Inventory inventory = queryInventory();
		assertNull(inventory.getPurchase("gem_100"));
		// gem_500's price is 5,900 won in micro units: 5900 × 1,000,000.
		assertEquals("5900000000", inventory.getSkuDetails("gem_500").getPriceMicro());
		assertEquals("KRW", inventory.getSkuDetails("gem_500").getPriceCurrencyCode());
	}

	@Test
	public void paidPurchaseIsOwnedUntilConsumed() throws Exception {
		PlayBillingService.setPaid(true);
		buy("gem_100");

		assertTrue(((IabResult) purchaseResult[0]).isSuccess());
		Purchase purchase = (Purchase) purchaseResult[1];
		assertEquals("gem_100", purchase.getSku());
		assertEquals("inapp", purchase.getItemType());
		assertNotNull(queryInventory().getPurchase("gem_100"));

		// An owned product can't be bought again until it is consumed.
		launch("gem_100");
		// Code 7 is Google Play's already-owned answer, given before any purchase screen.
		assertEquals(7, ((IabResult) purchaseResult[0]).getResponse());

		final IabResult[] consumed = new IabResult[1];
		backing.consumeAsync(purchase.getToken(), new Backing.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(String purchaseToken, IabResult result) {
				consumed[0] = result;
			}
		});
		// Same bounded poll as queryInventory; afterwards the token is no longer owned and the
		// inventory no longer lists it.
		for (int i = 0; i < 200 && consumed[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(consumed[0].isSuccess());
		assertFalse(PlayBillingService.isOwned(purchase.getToken()));
		assertNull(queryInventory().getPurchase("gem_100"));
	}
}
