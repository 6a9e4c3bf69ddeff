/*
 * Receives the billing setup outcome from BillingHelper.startSetup, including an unavailable
 * service.
 */
package gears.widget.animclock.billing;

public interface OnSetupFinishedListener {
	void onSetupFinished(BillingResult result);
}
