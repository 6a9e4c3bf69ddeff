/*
 * Application subclass that, in onCreate, stores the app context, the app's main SharedPreferences
 * file and an EncryptedPrefs store in static fields. It then exposes static getters and setters
 * over them for the rest of the app. Plain setters commit synchronously. The encrypted pair goes
 * through the EncryptedPrefs store, whose key comes from the device's ANDROID_ID. Every static
 * method depends on onCreate having set these fields first.
 */
package gears.widget.animclock.helpers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import gears.widget.animclock.R;

public class Root extends Application {
	private static Context appContext;
	private static SharedPreferences prefs;
	private static EncryptedPrefs crypto;
	
	/**
	 * Every setter here uses commit, which writes to disk before returning.
	 */
	public static void putInt(String key,int val){
		SharedPreferences.Editor edit=prefs.edit();
		edit.putInt(key, val);
		edit.commit();
	}

	public static Context getContext(){
		return appContext;
	}

	public static void putEncrypted(String key,String val){
		crypto.put(key, val);
	}

	public static void putString(String key,String val){
		SharedPreferences.Editor edit=prefs.edit();
		edit.putString(key, val);
		edit.commit();
	}

	public static void putBoolean(String key, boolean val){
		SharedPreferences.Editor edit=prefs.edit();
		edit.putBoolean(key, val);
		edit.commit();
	}

	public static int getInt(String key,int def){
		return prefs.getInt(key, def);
	}

	public static String getString(String key,String def){
		return prefs.getString(key, def);
	}

	public static boolean getBoolean(String key,boolean def){
		return prefs.getBoolean(key, def);
	}

	public static void remove(String key){
		SharedPreferences.Editor edit=prefs.edit();
		edit.remove(key);
		edit.commit();
	}

	/**
	 * Returns null when no entry exists for the key, as EncryptedPrefs.get does.
	 */
	public static String getEncrypted(String key){
		return crypto.get(key);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext=this;
		prefs=getSharedPreferences(getString(R.string.PrefsName), Context.MODE_PRIVATE);
		// The device's ANDROID_ID becomes the encryption key, so entries written under one ID are
		// not found under another: the encrypted key names differ.
		String id=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Encrypted entries live in a separate preferences file named "system", with key
		// encryption enabled.
		crypto=new EncryptedPrefs(appContext, "system", id, true);
	}

}
