/*
 * Unchecked wrapper that EncryptedPrefs uses to rethrow checked cipher, digest and encoding
 * failures.
 */
package gears.widget.animclock.helpers;

public class CryptoException extends RuntimeException {
	public CryptoException(Throwable e) {
		super(e);
	}
}
