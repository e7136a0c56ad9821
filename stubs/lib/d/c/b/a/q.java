// Stand-in for the ONE store IAP SDK's purchase record (PurchaseData), under the minified names the
// SDK calls (d.c.b.a.q): c() order id, d() package name, e() product id, f() purchase id,
// b() developer payload.
package d.c.b.a;

public class q {
	private final String orderId;
	private final String packageName;
	private final String productId;
	private final String purchaseId;
	private final String developerPayload;
	private final long purchaseTime;

	q(String orderId, String packageName, String productId, String purchaseId, String developerPayload,
			long purchaseTime) {
		this.orderId = orderId;
		this.packageName = packageName;
		this.productId = productId;
		this.purchaseId = purchaseId;
		this.developerPayload = developerPayload;
		this.purchaseTime = purchaseTime;
	}

	public String b() {
		return developerPayload;
	}

	public String c() {
		return orderId;
	}

	public String d() {
		return packageName;
	}

	public String e() {
		return productId;
	}

	public String f() {
		return purchaseId;
	}

	@Override
	public String toString() {
		return "{\"orderId\":\"" + orderId + "\",\"packageName\":\"" + packageName + "\",\"productId\":\""
				+ productId + "\",\"purchaseId\":\"" + purchaseId + "\",\"developerPayload\":\"" + developerPayload
				+ "\",\"purchaseTime\":" + purchaseTime + "}";
	}
}
