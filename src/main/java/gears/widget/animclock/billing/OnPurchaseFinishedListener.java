/*
 * Receives a purchase's outcome; purchase is null unless the result succeeded.
 */
package gears.widget.animclock.billing;

public interface OnPurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
