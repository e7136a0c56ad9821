// Stand-in for the ONE store IAP SDK's result (IapResult), under the minified name the SDK calls
// (d.c.b.a.e_2): a() the code, b() the description.
package d.c.b.a;

public class e_2 {
	private final int code;
	private final String description;

	public e_2(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int a() {
		return code;
	}

	public String b() {
		return description;
	}

	@Override
	public String toString() {
		return "IapResult: " + code + ", " + description;
	}
}
