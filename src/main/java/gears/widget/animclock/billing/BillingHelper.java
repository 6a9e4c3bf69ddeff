/*
 * Wraps the store's in-app billing service for one context. startSetup binds the service and sets
 * setUp from isBillingSupported. queryInventoryAsync then reads owned items on a worker thread and
 * posts the result to the main thread. launchPurchaseFlow starts the store's buy screen and
 * remembers the request code and listener; handleActivityResult consumes them once, when the
 * activity result comes back. Purchases from both paths pass through verifiedPurchase, every
 * result passes through log, and dispose unbinds and clears the shared state.
 */
package gears.widget.animclock.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3): binds it, reads the owned items,
 * starts purchases and reads their results. A purchase counts only when its signature verifies
 * against the app's public key.
 */
public class BillingHelper {
	static final int RESPONSE_OK = 0;
	static final int RESPONSE_USER_CANCELED = 1;
	static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	static final int RESPONSE_ERROR = 6;
	/**
	 * Set only by handleActivityResult when a signature does not verify; it is never read from the
	 * store.
	 */
	static final int RESPONSE_VERIFICATION_FAILED = -1003;
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE = "inapp";
	private static final String TAG = "BillingHelper";

	private final Context context;
	private final String publicKey;
	/**
	 * Bound to the main looper, so inventory listeners run on the UI thread even though the query
	 * runs on its own thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;
	/**
	 * True only after the bound service answered isBillingSupported with RESPONSE_OK; cleared
	 * again on disconnect and on dispose.
	 */
	private boolean setUp;
	private IInAppBillingService service;
	private ServiceConnection connection;
	/**
	 * Stays -1 until launchPurchaseFlow stores the caller's request code.
	 */
	private int requestCode = -1;
	private OnPurchaseFinishedListener purchaseListener;

	public BillingHelper(Context context, String publicKey) {
		this.context = context;
		this.publicKey = publicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public boolean isSetUp() {
		return setUp;
	}

	public void startSetup(final OnSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		// With no service answering the bind intent, the listener is told at once and nothing is
		// bound, so setUp stays false and service stays null.
		if (services == null || services.isEmpty()) {
			listener.onSetupFinished(log(new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device")));
			return;
		}
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					// A RemoteException counts as RESPONSE_ERROR, so setUp ends up false.
					response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE);
				} catch (RemoteException e) {
					response = RESPONSE_ERROR;
				}
				setUp = response == RESPONSE_OK;
				listener.onSetupFinished(log(new BillingResult(response, "Billing setup")));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
				setUp = false;
			}
		};
		// The setup listener is called later, from onServiceConnected; until then isSetUp returns
		// false.
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	/** Reads the owned items among the given SKUs off the main thread; SKU details are not read. */
	public void queryInventoryAsync(boolean querySkuDetails, final List<String> skus, final OnInventoryListener listener) {
		// Read once before the thread starts, so the worker uses the service bound at call time
		// even if dispose clears the field meanwhile.
		final IInAppBillingService store = service;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				BillingResult result;
				try {
					// A null continuation token asks for the first page of owned items, and only
					// that page is read.
					Bundle owned = store.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE, null);
					result = new BillingResult(getResponseCode(owned), "Inventory refresh");
					if (result.isSuccess()) {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The data and signature lists are parallel, so entry i of each belongs to
						// the same purchase. Purchases that fail verification or whose SKU is not
						// in skus are dropped.
						for (int i = 0; i < data.size(); i++) {
							Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
							if (purchase != null && skus.contains(purchase.getSku())) {
								inventory.addPurchase(purchase);
							}
						}
					}
				} catch (RemoteException e) {
					result = new BillingResult(RESPONSE_ERROR, "Inventory refresh failed");
				}
				final BillingResult done = log(result);
				// The inventory is handed over even when the query failed, in which case it is
				// empty.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onInventoryReceived(done, inventory);
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener, String payload) {
		try {
			// The payload is returned inside the signed purchase data as developerPayload, which
			// Purchase exposes so the caller can match it.
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE, payload);
			int response = getResponseCode(buy);
			if (response != RESPONSE_OK) {
				listener.onPurchaseFinished(log(new BillingResult(response, "Unable to buy item")), null);
				return;
			}
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			// Stored only after a usable buy intent, so handleActivityResult recognises just this
			// request; a later launch replaces the earlier listener.
			this.requestCode = requestCode;
			purchaseListener = listener;
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			purchaseListener = null;
			listener.onPurchaseFinished(log(new BillingResult(RESPONSE_ERROR, "Unable to start the purchase")), null);
		}
	}

	/** Reads the store's answer to a purchase; false when the result is not for a purchase of ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, or that arrive after the listener was consumed or
		// disposed, are left to the caller.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnPurchaseFinishedListener listener = purchaseListener;
		// Cleared before any callback, so the same result cannot be handled twice.
		purchaseListener = null;
		int response = data == null ? RESPONSE_ERROR : getResponseCode(data.getExtras());
		// A cancelled activity whose extras carry no error code reads as RESPONSE_OK through
		// getResponseCode's default, so it becomes a user cancel. Example: RESULT_CANCELED with no
		// RESPONSE_CODE extra gives 1.
		if (resultCode != Activity.RESULT_OK && response == RESPONSE_OK) {
			response = RESPONSE_USER_CANCELED;
		}
		if (response != RESPONSE_OK) {
			listener.onPurchaseFinished(log(new BillingResult(response, "Purchase did not go through")), null);
			return true;
		}
		// data is non-null here, because a null intent already set response to RESPONSE_ERROR
		// above.
		Purchase purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		if (purchase == null) {
			listener.onPurchaseFinished(log(new BillingResult(RESPONSE_VERIFICATION_FAILED, "Purchase signature verification failed")), null);
		} else {
			listener.onPurchaseFinished(log(new BillingResult(RESPONSE_OK, "Purchase successful")), purchase);
		}
		return true;
	}

	public void dispose() {
		if (connection != null) {
			// Unbinds only if startSetup created a connection; a second dispose skips this step
			// because connection is nulled.
			context.unbindService(connection);
			connection = null;
		}
		service = null;
		setUp = false;
		purchaseListener = null;
	}

	private static int getResponseCode(Bundle bundle) {
		// A null bundle, a missing key or a non-number value all give RESPONSE_OK. Both Integer
		// and Long codes are accepted, since both are Numbers.
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		// The store leaves the code out when the call went through.
		return code instanceof Number ? ((Number) code).intValue() : RESPONSE_OK;
	}

	/** The purchase in the signed data, or null when the signature does not verify. */
	private Purchase verifiedPurchase(String purchaseData, String signature) {
		if (purchaseData == null || signature == null) {
			return null;
		}
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			// The Base64 X.509 public key is parsed again on every call. Any key, Base64, encoding
			// or JSON error returns null, exactly as a bad signature does.
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			verifier.update(purchaseData.getBytes("UTF-8"));
			// The Purchase is built only after verify succeeds, and from the same string that was
			// checked.
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT)) ? new Purchase(purchaseData) : null;
		} catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException | JSONException e) {
			return null;
		}
	}

	/**
	 * Returns its argument, so callers can wrap a result inline.
	 */
	private BillingResult log(BillingResult result) {
		if (debugLogging) {
			Log.d(TAG, result.toString());
		}
		return result;
	}
}
