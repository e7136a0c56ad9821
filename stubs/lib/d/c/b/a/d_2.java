// Stand-in for the ONE store IAP SDK's product-type enum (IapEnum.ProductType), under the minified
// name the SDK calls (d.c.b.a.d_2); a() is the type string.
package d.c.b.a;

public enum d_2 {
	IN_APP("inapp");

	private final String type;

	d_2(String type) {
		this.type = type;
	}

	public String a() {
		return type;
	}
}
