package gears.widget.animclock.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase, read from the purchase data (JSON) the store signs. */
public class Purchase {
	private final String sku;
	private final String payload;

	Purchase(String purchaseData) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		// optString gives an empty string, never null, for a missing key; non-JSON data throws
		// above.
		sku = json.optString("productId");
		payload = json.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getPayload() {
		return payload;
	}
}
