/*
 * Checks that AES key wrap round-trips data, both short text and exactly eight bytes, and that
 * unwrapping under a different key yields null rather than the data or an exception.
 */
package net.veldatro.commons.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Tests the AES key wrap of padded data.
 */
public class AESWrapHelperTest {
	private static final byte[] KEY = "0123456789abcdef".getBytes();

	@Test
	public void wrapThenUnwrapGivesTheDataBack() {
		final byte[] data = "hello".getBytes();
		assertArrayEquals(data, AESWrapHelper.unwrap(KEY, AESWrapHelper.wrap(KEY, data)));

		final byte[] block = "8 bytes!".getBytes();
		final byte[] wrapped = AESWrapHelper.wrap(KEY, block);
		// An eight-byte input is expected to grow by sixteen bytes, to 24.
		assertEquals(block.length + 8 + 8, wrapped.length);
		assertArrayEquals(block, AESWrapHelper.unwrap(KEY, wrapped));
	}

	@Test
	public void unwrapWithAnotherKeyReturnsNull() {
		final byte[] wrapped = AESWrapHelper.wrap(KEY, "hello".getBytes());
		assertNull(AESWrapHelper.unwrap("fedcba9876543210".getBytes(), wrapped));
	}
}
