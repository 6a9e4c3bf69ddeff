/*
 * Receives an inventory query's result and its verified owned purchases on the main thread.
 */
package gears.widget.animclock.billing;

public interface OnInventoryListener {
	void onInventoryReceived(BillingResult result, Inventory inventory);
}
