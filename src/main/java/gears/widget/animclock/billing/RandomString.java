package gears.widget.animclock.billing;

import java.security.SecureRandom;

/** Random letters and digits, used as the developer payload that ties a purchase to its request. */
public class RandomString {
	private static final char[] SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
	private final SecureRandom random = new SecureRandom();
	/**
	 * Reused by every call; the result is copied into a new String.
	 */
	private final char[] buffer;

	public RandomString(int length) {
		buffer = new char[length];
	}

	public String nextString() {
		for (int i = 0; i < buffer.length; i++) {
			// 62 symbols: length 8 gives 62^8, about 2.2e14, strings.
			buffer[i] = SYMBOLS[random.nextInt(SYMBOLS.length)];
		}
		return new String(buffer);
	}
}
