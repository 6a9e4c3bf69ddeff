/*
 * Stores strings in a named private SharedPreferences file as AES ciphertext, written as
 * single-line Base64 text. Values always go through a CBC cipher. Key names go through an ECB
 * cipher only when the enabled flag is set; otherwise they are stored as given. The constructor
 * builds all three ciphers and initializes them from one SHA-256-derived key before opening the
 * file, and put and get then reuse those instances. Every cipher or encoding failure surfaces as
 * the unchecked CryptoException.
 */
package gears.widget.animclock.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPrefs {
	private final SharedPreferences prefs;
	private final boolean enabled;
	private final Cipher encryptCipher;
	private final Cipher decryptCipher;
	private final Cipher ecbCipher;

	/**
	 * Each doFinal leaves a cipher back in its initialized state, so these three instances, set up
	 * once here, serve every later put and get.
	 */
	public EncryptedPrefs(Context ctx, String name, String key, boolean enabled) {
		try {
			encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			ecbCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			initCiphers(key);
			prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
			this.enabled = enabled;
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e);
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException(e);
		}
	}

	/**
	 * Any failure, for example a padding error when stored text was not produced by the matching
	 * cipher, is rethrown as CryptoException.
	 */
	private static byte[] doCipher(Cipher cipher, byte[] bytes) {
		try {
			return cipher.doFinal(bytes);
		} catch (Exception e) {
			throw new CryptoException(e);
		}
	}

	private void storeEncrypted(String key, String value) {
		String encrypted = encrypt(value, encryptCipher);
		// commit writes synchronously, so the value is on disk before put returns.
		prefs.edit().putString(key, encrypted).commit();
	}

	// Keys are encrypted deterministically (ECB) so the same key always maps to the same entry
	private String encryptKey(String key) {
		// When disabled, the raw key names the entry, but the value stored under it is still
		// encrypted by storeEncrypted.
		return enabled ? encrypt(key, ecbCipher) : key;
	}

	/**
	 * Converts the value to UTF-8, runs it through the given cipher and Base64-encodes the result
	 * without line breaks; a 5-byte ASCII value pads to one 16-byte block, giving 24 Base64
	 * characters.
	 */
	protected String encrypt(String value, Cipher cipher) {
		byte[] in;
		try {
			in = doCipher(cipher, value.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException(e);
		}
		return Base64.encodeToString(in, Base64.NO_WRAP);
	}

	protected IvParameterSpec createIv() {
		// The IV is the first getBlockSize() bytes (16 for AES) of the constant string, so that
		// string must be at least one block long or arraycopy throws.
		byte[] iv = new byte[encryptCipher.getBlockSize()];
		System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, encryptCipher.getBlockSize());
		return new IvParameterSpec(iv);
	}

	protected void initCiphers(String key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException {

		// Both CBC ciphers get the same key and IV, so anything encryptCipher produced can be
		// reversed by decryptCipher; the ECB cipher takes no IV.
		IvParameterSpec ivSpec = createIv();
		SecretKeySpec skeySpec = createKey(key);

		encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
		decryptCipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
		ecbCipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	}

	public void put(String key, String value) {
		// A null value deletes the entry instead of storing ciphertext, so a later get returns
		// null.
		if (value == null) {
			prefs.edit().remove(encryptKey(key)).commit();
		} else {
			storeEncrypted(encryptKey(key), value);
		}
	}

	protected SecretKeySpec createKey(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// Hashing means a key string of any length yields a fixed-size AES key.
		final byte[] keyBytes = sha256(key); // 32 bytes = 256 bit
		return new SecretKeySpec(keyBytes, "AES/CBC/PKCS5Padding");
	}

	protected byte[] sha256(String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.reset();
		return digest.digest(s.getBytes("UTF-8"));
	}

	public String get(String key) {
		// Returns null when the entry is absent; encryptKey is deterministic, so both calls name
		// the same entry, and the "" default is never reached because contains was checked first.
		return prefs.contains(encryptKey(key)) ? decrypt(prefs.getString(encryptKey(key), "")) : null;
	}

	protected String decrypt(String encryptedValue) {
		// Reverses encrypt: Base64 text to bytes, CBC decryption, then UTF-8. Malformed Base64
		// makes Base64.decode throw IllegalArgumentException rather than CryptoException.
		byte[] bytes = Base64.decode(encryptedValue, Base64.NO_WRAP);
		byte[] out = doCipher(decryptCipher, bytes);
		try {
			return new String(out, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException(e);
		}
	}
}
