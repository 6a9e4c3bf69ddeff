// Device stand-in: a device always has an ANDROID_ID, which Root hashes into the key of its
// EncryptedPrefs, but the Robolectric host has none. This Application puts a fixed device id into
// Settings.Secure before Root starts as written; robolectric.properties names it.
package gears.widget.animclock.helpers;

import android.provider.Settings;

public class DeviceRoot extends Root {

	@Override
	public void onCreate() {
		// Fixed id, unlike a real device's.
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "1234567890abcdef");
		super.onCreate();
	}
}
