/*
 * Handles the end of a purchase flow. Only a successful result whose developer payload matches the
 * one Skiner generated marks the current page as applicable, updates the button and records the
 * SKU as bought in the encrypted store.
 */
package gears.widget.animclock.skiner;

import gears.widget.animclock.R;
import gears.widget.animclock.billing.BillingResult;
import gears.widget.animclock.billing.OnPurchaseFinishedListener;
import gears.widget.animclock.billing.Purchase;
import gears.widget.animclock.helpers.Root;

class PurchaseListener implements OnPurchaseFinishedListener {
    final Skiner activity;

    PurchaseListener(final Skiner activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(final BillingResult result, final Purchase purchase) {
        // The payload check ties the result to the flow startPurchase launched, since
        // isPayloadMatch compares it with the payload generated there.
        if (!result.isFailure() && activity.isPayloadMatch(purchase)) {
            // Uses selectedPage as it is when the result arrives, assumed to be the page the
            // purchase started from.
            activity.buttonLabels.set(activity.selectedPage, activity.getString(R.string.apply));
            activity.applyButton.setText(R.string.apply);
            Root.putEncrypted(purchase.getSku(), "purchase");
        }
    }
}
