package net.veldatro.commons.crypto;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESWrapEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper for AESWrap.
 */
public class AESWrapHelper {
	/** Logger. */
	private static final Logger logger = LoggerFactory.getLogger(AESWrapHelper.class);
	
	/**
	 * Wrap a data.
	 * @param key is the wrapping key
	 * @param data is the data that will be wrapped through key (padded to a multiple of 8 bytes first).
	 * @return the wrapped data.
	 */
	public static byte[] wrap(byte[] key, byte[] data) {
		// The key must be 16, 24 or 32 bytes long, otherwise init throws IllegalArgumentException.
		final AESWrapEngine aes = new AESWrapEngine();
		final KeyParameter keyparam = new KeyParameter(key);
		aes.init(true, keyparam);

		// AESWrapEngine only accepts input whose length is a multiple of 8 bytes, so padding must
		// happen before wrapping.
		final byte[] padded = PaddingHelper.pad(8, data);
		return aes.wrap(padded, 0, padded.length);
	}
	
	/**
	 * Unwrap the data...
	 * @param key is the wrapping key
	 * @param data is the wrapped data.
	 * @return the unwrapped and unpadded data, or null if the data cannot be unwrapped.
	 */
	public static byte[] unwrap(byte[] key, byte[] data) {
		final AESWrapEngine aes = new AESWrapEngine();
		final KeyParameter keyparam = new KeyParameter(key);
		aes.init(false, keyparam);

		try {
			// The integrity check inside unwrap fails on a wrong key or altered data; that failure
			// is logged and turned into null, so callers must check for null.
			return PaddingHelper.unpad(aes.unwrap(data, 0, data.length));
		} catch(InvalidCipherTextException icte) {
			logger.error("unwrap", icte);
			return null;
		}
	}
}
