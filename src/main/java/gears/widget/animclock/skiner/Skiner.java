/*
 * Activity for choosing a clock skin from a ViewPager of theme pages. Each page has a label in
 * buttonLabels: apply for free or bought themes, buy for the rest. Those labels are first built
 * from the encrypted store, then updated by the inventory and purchase listeners, which read this
 * activity's package-private fields. Tapping apply returns the page title with RESULT_OK and
 * finishes. Tapping buy starts a billing purchase flow. skuList and ownedCount must be set before
 * setupBilling, because the listeners it triggers index with them.
 */
package gears.widget.animclock.skiner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import gears.widget.animclock.R;
import gears.widget.animclock.billing.BillingHelper;
import gears.widget.animclock.billing.OnInventoryListener;
import gears.widget.animclock.billing.OnPurchaseFinishedListener;
import gears.widget.animclock.billing.Purchase;
import gears.widget.animclock.billing.RandomString;
import gears.widget.animclock.helpers.Root;

import java.util.ArrayList;

public class Skiner extends FragmentActivity {
	private ThemePagerAdapter pagerAdapter;
	int selectedPage;
	int ownedCount;
	String[] skuList;
	ArrayList<String> buttonLabels = new ArrayList<>();
	ViewPager.OnPageChangeListener pageListener = new PageChangeListener(this);
	Button applyButton;
	BillingHelper billing;
	private String payload;

	private String publicKey ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkVEY5KP3JI7M5+XWE+HbaJ8wIhBOiWjybL5cBeFTf2ZVAp0PE5bl7dIj2aDsB1HPShyjO2o+XnkfkHxPJvqedCEQJrmI9TdiMeLabixlvioT13+pjND8DEiAvX3S8Of30ulFutqC4J8vIs1mU2wWHWL1nY65crvVehTOqbXCxkDVsfBVL26jNzmlD5jEE25ILRR5ll7spLF8ecUYtgC4Hawr7agB/J+MF1Pv82TS/u5K6+YqE+98MWriIcd3jrcFodZsm3RduooyP8p3Hsn33xQGgj+WEU9XS27Jh42rSb0IWaOaF4e9UMYj2BR0X97JCoYDg+GLCfxuO3m4pAKaswIDAQAB";
	
	OnPurchaseFinishedListener purchaseListener = new PurchaseListener(this);

	OnInventoryListener inventoryListener = new InventoryListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults the result to cancelled, so leaving without applying a theme reports
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED, null);
		setContentView(R.layout.skiner_view);
		applyButton = (Button) findViewById(R.id.skin_apply);
		pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// Keeps up to five pages on each side of the current one alive.
		pager.setOffscreenPageLimit(5);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(pageListener);
		skuList = getResources().getStringArray(R.array.skin_sku);
		// themes before the purchasable ones are always available
		ownedCount = pagerAdapter.getCount() - skuList.length;
		// For example, 8 pages and 3 SKUs give ownedCount 5, so pages 0 to 4 always show apply.
		for(int i = 0; i < ownedCount; i++){
			buttonLabels.add(getString(R.string.apply));
		}
		// SKU labels are appended in skuList order after the free ones, which keeps label index
		// equal to page index.
		for(String sku : skuList){
			// Only the exact "purchase" marker written by the billing listeners counts as owned.
			if(Root.getEncrypted(sku) !=null && Root.getEncrypted(sku).equals("purchase")){
				buttonLabels.add(getString(R.string.apply));
			}
			else buttonLabels.add(getString(R.string.buy));
		}
		setupBilling();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// billing is nulled after dispose so it is released only once.
		if (billing != null) {
			billing.dispose();
			billing = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the visible label text, which onRestoreInstanceState puts back on the button after
		// recreation.
		outState.putString(getString(R.string.BUTTON_CURRENT_TITLE), applyButton.getText().toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		applyButton.setText(savedInstanceState.getString(getString(R.string.BUTTON_CURRENT_TITLE)));
	}

	private void setupBilling(){
		billing = new BillingHelper(this, publicKey);
		billing.enableDebugLogging(false);
		billing.startSetup(new SetupListener(this));
	}

	private void startPurchase(){
		// Before setup completes, a buy tap does nothing.
		if (billing.isSetUp()) {
		// The request code is the decimal digits of selectedPage, ownedCount and the key length
		// joined and parsed, so page 6 with ownedCount 5 gives digits starting "65".
		int uniqueId = Integer.parseInt(String.valueOf(selectedPage) + String.valueOf(ownedCount) + String.valueOf(publicKey.length()));
		// A fresh random payload for each purchase; isPayloadMatch later compares the returned
		// purchase against it.
		payload = new RandomString(36).nextString();
		// Page index minus ownedCount gives the SKU index: page 6 with ownedCount 5 buys
		// skuList[1].
		billing.launchPurchaseFlow(this, skuList[selectedPage - ownedCount], uniqueId, purchaseListener, payload);
		}
	}

	public void OnClick(View v){
		// The branch is chosen by comparing the visible button text with the apply string, not by
		// checking ownership.
		if(applyButton.getText().equals(getString(R.string.apply))){
			Intent res=new Intent();
			// The returned theme is the adapter's title for the selected page.
			res.putExtra(getString(R.string.THEME), pagerAdapter.getPageTitle(selectedPage));
			setResult(RESULT_OK, res);
			this.finish();
		}
		else {
			startPurchase();
		}
	}

	boolean isPayloadMatch(Purchase purchase){
		// False for a null purchase or one whose payload differs from the last generated one.
		return  purchase == null ? false : payload.equals(purchase.getPayload()) ? true : false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper consumes results of its own purchase flow; any other result goes to
		// the default handling.
		if (!billing.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
