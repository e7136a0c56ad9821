// Stand-in for the ONE store IAP SDK's PurchaseClient (API v5), under the minified names the SDK
// calls (d.c.b.a.o and its listeners o.i, o.a_2, o.b_2, o.f_2, o.g_2). Every answer arrives on the
// main thread. By default it answers unpaid: it connects, billing is supported, nothing is owned,
// and a purchase flow ends with the user-cancel code 1. Only a test's setPaid(true) makes a purchase
// flow succeed; the purchase is then built from the request and stays owned until consumed.
package d.c.b.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class o {
	/** ServiceConnectionListener. */
	public interface i {
		void onConnected();

		void onDisconnected();

		void onErrorNeedUpdateException();
	}

	/** BillingSupportedListener. */
	public interface a_2 {
		void onSuccess();

		void onError(e_2 result);

		void onErrorRemoteException();

		void onErrorSecurityException();

		void onErrorNeedUpdateException();
	}

	/** ConsumeListener. */
	public interface b_2 {
		void onSuccess(q purchase);

		void onError(e_2 result);

		void onErrorRemoteException();

		void onErrorSecurityException();

		void onErrorNeedUpdateException();
	}

	/** PurchaseFlowListener. */
	public interface f_2 {
		void onSuccess(q purchase);

		void onError(e_2 result);

		void onErrorRemoteException();

		void onErrorSecurityException();

		void onErrorNeedUpdateException();
	}

	/** QueryPurchaseListener. */
	public interface g_2 {
		void onSuccess(List<q> purchases, String productType);

		void onError(e_2 result);

		void onErrorRemoteException();

		void onErrorSecurityException();

		void onErrorNeedUpdateException();
	}

	private static boolean paid = false;
	private static final List<q> owned = new ArrayList<q>();

	/** Test hook: true makes later purchase flows succeed (and leave the purchase owned). */
	public static synchronized void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Test hook: the purchases owned (bought and not yet consumed). */
	public static synchronized List<q> ownedPurchases() {
		return new ArrayList<q>(owned);
	}

	/** Test hook: back to the default, unpaid with nothing owned. */
	public static synchronized void reset() {
		paid = false;
		owned.clear();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected = false;

	public o(Context context, String base64PublicKey) {
	}

	/** Connects to the store service. */
	public void a(final i listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				listener.onConnected();
			}
		});
	}

	/** Ends the connection. */
	public void b() {
		connected = false;
	}

	/** Checks that billing is supported. */
	public void a(int apiVersion, final a_2 listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!connected) {
					listener.onErrorRemoteException();
				} else {
					listener.onSuccess();
				}
			}
		});
	}

	/** Starts a purchase flow; the outcome reaches the listener. */
	public boolean a(int apiVersion, Activity activity, int requestCode, final String productId, String productName,
			String productType, final String developerPayload, String gameUserId, boolean promotionApplicable,
			final f_2 listener) {
		if (listener == null) {
			return false;
		}
		final String packageName = activity.getPackageName();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!connected) {
					listener.onErrorRemoteException();
					return;
				}
				q purchase = null;
				synchronized (o.class) {
					if (paid) {
						purchase = new q("ORDER." + UUID.randomUUID(), packageName, productId,
								UUID.randomUUID().toString(), developerPayload, System.currentTimeMillis());
						owned.add(purchase);
					}
				}
				if (purchase != null) {
					listener.onSuccess(purchase);
				} else {
					listener.onError(new e_2(1, "User canceled"));
				}
			}
		});
		return true;
	}

	/** Purchase data from an activity result: the stand-in answers through the listener instead. */
	public boolean a(Intent data) {
		return false;
	}

	/** Lists the owned purchases of a type. */
	public void a(int apiVersion, final String productType, final g_2 listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!connected) {
					listener.onErrorRemoteException();
					return;
				}
				List<q> list = d_2.IN_APP.a().equals(productType) ? ownedPurchases() : new ArrayList<q>();
				listener.onSuccess(list, productType);
			}
		});
	}

	/** Consumes an owned purchase. */
	public void a(int apiVersion, final q purchase, final b_2 listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!connected) {
					listener.onErrorRemoteException();
					return;
				}
				boolean removed;
				synchronized (o.class) {
					removed = owned.remove(purchase);
				}
				if (removed) {
					listener.onSuccess(purchase);
				} else {
					listener.onError(new e_2(8, "Item not owned"));
				}
			}
		});
	}
}
