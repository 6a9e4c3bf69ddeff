/*
 * Once billing setup succeeds, starts an asynchronous inventory query for every skin SKU and
 * passes the result to the activity's InventoryListener; after a failed setup nothing is queried.
 */
package gears.widget.animclock.skiner;

import gears.widget.animclock.billing.BillingResult;
import gears.widget.animclock.billing.OnSetupFinishedListener;

import java.util.Arrays;

class SetupListener implements OnSetupFinishedListener {
    final Skiner activity;

    SetupListener(final Skiner activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(final BillingResult result) {
        if (result.isSuccess()) {
            activity.billing.queryInventoryAsync(true, Arrays.asList(activity.skuList), activity.inventoryListener);
        }
    }
}
