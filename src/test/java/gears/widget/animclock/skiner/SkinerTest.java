/*
 * Robolectric tests for the skin picker activity and its billing path. open builds the activity,
 * drains the main looper and turns the pager to a page. installStore makes the billing bind intent
 * resolve and bind, so BillingHelper setup can succeed. The tests cover applying a free skin
 * through the widget settings, refused and verified purchases, owned inventory, a device without
 * the billing service, and the encrypted preferences that keep unlocks. Each test reads the button
 * text through label: Buy where a skin is locked, Apply where it can be used.
 */
package gears.widget.animclock.skiner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.vending.billing.UnpaidBillingService;

import gears.widget.animclock.R;
import gears.widget.animclock.billing.BillingResult;
import gears.widget.animclock.billing.Inventory;
import gears.widget.animclock.billing.Purchase;
import gears.widget.animclock.helpers.Root;
import gears.widget.animclock.widget.WidgetConfig;
import gears.widget.animclock.widget.WidgetReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SkinerTest {
    final Application app = RuntimeEnvironment.getApplication();

    Skiner open(int page) {
        Skiner skiner = Robolectric.buildActivity(Skiner.class).setup().get();
        // Runs the work posted to the main looper during setup before the pager is turned and
        // anything is asserted.
        shadowOf(getMainLooper()).idle();
        ((ViewPager) skiner.findViewById(R.id.pager)).setCurrentItem(page);
        return skiner;
    }

    /** Lets the stand-in store's billing service resolve and bind, as the store app's would. */
    void installStore() {
        ResolveInfo store = new ResolveInfo();
        store.serviceInfo = new ServiceInfo();
        store.serviceInfo.packageName = "com.android.vending";
        store.serviceInfo.name = "BillingService";
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // The intent must match startSetup's bind intent in both action and package, or
        // queryIntentServices returns nothing and setup reports billing unavailable.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, store);
        // Binding to that component hands back the given service object, which onServiceConnected
        // then receives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "BillingService"), new UnpaidBillingService(app));
    }

    String label(Skiner skiner) {
        return skiner.applyButton.getText().toString();
    }

    @Test
    public void pickedSkinIsShownAndDrawnAfterSave() {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetReceiver.class, R.layout.widget);
        // The settings screen is opened for a real widget id, so that saving has a widget to
        // redraw.
        WidgetConfig config = Robolectric.buildActivity(WidgetConfig.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        config.findViewById(R.id.skin).performClick();
        // The skin row starts Skiner for a result; pick is kept so Skiner's result can be
        // delivered back to it later.
        Intent pick = shadowOf(config).getNextStartedActivityForResult().intent;
        assertEquals(Skiner.class.getName(), pick.getComponent().getClassName());

        Skiner skiner = open(4);
        // Going by these assertions, page 4 is a locked skin showing Buy and page 1 a free one
        // showing Apply.
        assertEquals("Buy", label(skiner));
        ((ViewPager) skiner.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("Apply", label(skiner));
        skiner.applyButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(skiner).getResultCode());

        // Delivering Skiner's result to the settings screen and then saving should draw the arrow
        // clock and hide the default one.
        shadowOf(config).receiveResult(pick, Activity.RESULT_OK, shadowOf(skiner).getResultIntent());
        config.findViewById(R.id.button).performClick();
        shadowOf(getMainLooper()).idle();
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.arrow_clock).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.default_clock).getVisibility());
    }

    @Test
    public void buyAtUnpaidStoreStaysBuyAndUnverifiedPurchaseIsRefused() {
        installStore();
        Skiner skiner = open(4);
        // isSetUp is true only if the installed service answered isBillingSupported with
        // RESPONSE_OK.
        assertTrue(skiner.billing.isSetUp());
        skiner.applyButton.performClick();
        ShadowActivity.IntentSenderRequest buy = shadowOf(skiner).getLastIntentSenderRequest();
        // Buying on page 4 is expected to launch the store screen with the SKU skin_iron.
        assertEquals("skin_iron", shadowOf(app).getNextStartedActivity().getStringExtra("sku"));
        // Response code 1 is RESPONSE_USER_CANCELED, so the skin must stay locked.
        shadowOf(skiner).callOnActivityResult(buy.requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals("Buy", label(skiner));

        skiner.applyButton.performClick();
        // The purchase data carries the activity's own payload, so only the signature can cause a
        // refusal. The label staying Buy and no encrypted entry for the SKU show that the purchase
        // was not kept.
        String data = "{\"productId\":\"skin_iron\",\"developerPayload\":\"" + ReflectionHelpers.getField(skiner, "payload") + "\"}";
        shadowOf(skiner).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        assertEquals("Buy", label(skiner));
        assertNull(Root.getEncrypted("skin_iron"));
    }

    @Test
    public void verifiedPurchasesUnlockOnlyWithMatchingPayloadAndAreKept() {
        installStore();
        Skiner skiner = open(4);
        skiner.applyButton.performClick();
        String payload = ReflectionHelpers.getField(skiner, "payload");
        // Calling the listener directly skips signature checks and tests only the payload match:
        // one extra character is refused, while the exact payload unlocks the skin.
        skiner.purchaseListener.onPurchaseFinished(new BillingResult(0, "test"), purchase("skin_iron", payload + "x"));
        assertEquals("Buy", label(skiner));
        skiner.purchaseListener.onPurchaseFinished(new BillingResult(0, "test"), purchase("skin_iron", payload));
        assertEquals("Apply", label(skiner));

        Inventory owned = new Inventory();
        // addPurchase is package-private, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(owned, "addPurchase", ClassParameter.from(Purchase.class, purchase("skin_christmas", "")));
        skiner.inventoryListener.onInventoryReceived(new BillingResult(0, "test"), owned);
        ((ViewPager) skiner.findViewById(R.id.pager)).setCurrentItem(6);
        assertEquals("Apply", label(skiner));

        // Fresh activities still show Apply on pages 4 and 6, so unlocks outlive the activity;
        // page 5 was never bought and stays Buy.
        assertEquals("Apply", label(open(4)));
        assertEquals("Apply", label(open(6)));
        assertEquals("Buy", label(open(5)));
    }

    @Test
    public void withoutBillingServiceBuyDoesNothing() {
        Skiner skiner = open(4);
        skiner.applyButton.performClick();
        // With no billing service resolved, setup fails, and clicking Buy sends no purchase
        // request.
        assertNull(shadowOf(skiner).getLastIntentSenderRequest());
        assertEquals("Buy", label(skiner));
    }

    @Test
    public void encryptedPrefsHideKeyAndValueAndRemoveOnNull() {
        Root.putEncrypted("skin_mojito", "purchase");
        String stored = app.getSharedPreferences("system", 0).getAll().toString();
        // The raw preferences must be non-empty (an empty map prints as {}, length 2) yet hold
        // neither the key nor the value as plain text. Putting null then removes the entry.
        assertTrue(stored.length() > 2 && !stored.contains("skin_mojito") && !stored.contains("purchase"));
        assertEquals("purchase", Root.getEncrypted("skin_mojito"));
        Root.putEncrypted("skin_mojito", null);
        assertNull(Root.getEncrypted("skin_mojito"));
    }

    Purchase purchase(String sku, String payload) {
        String json = "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\"}";
        // Purchase's constructor is package-private, hence the reflection; the JSON holds the two
        // fields Purchase reads.
        return ReflectionHelpers.callConstructor(Purchase.class, ClassParameter.from(String.class, json));
    }
}
