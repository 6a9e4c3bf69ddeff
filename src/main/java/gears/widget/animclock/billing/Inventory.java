package gears.widget.animclock.billing;

import java.util.HashMap;
import java.util.Map;

/** Verified purchases the store reports as owned, by SKU. */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<>();

	void addPurchase(Purchase purchase) {
		// A second purchase of the same SKU replaces the first.
		purchases.put(purchase.getSku(), purchase);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
