package net.veldatro.commons.crypto;

import java.util.Arrays;

/**
 * A helper for padding data to a block size (PKCS#7).
 */
public class PaddingHelper {
	/**
	 * Pad a data to a multiple of the block size: n bytes of value n are appended (a whole block if the data is already a multiple).
	 * @param blockSize is the block size (1 to 255).
	 * @param data is the data that will be padded.
	 * @return the padded data.
	 */
	public static byte[] pad(int blockSize, byte[] data) {
		// Worked example: blockSize 8 with 13 bytes gives 13 % 8 = 5, so n = 3; with 16 bytes n =
		// 8, a whole block. So n is 1 to blockSize, and a blockSize up to 255 fits in the byte.
		final int n = blockSize - data.length % blockSize;
		final byte[] padded = Arrays.copyOf(data, data.length + n);
		Arrays.fill(padded, data.length, padded.length, (byte) n);
		return padded;
	}

	/**
	 * Unpad a data: its last byte tells how many bytes of padding are taken off.
	 * @param data is a padded data.
	 * @return the data without its padding.
	 */
	public static byte[] unpad(byte[] data) {
		// The & 0xff reads the last byte unsigned, so lengths 128 to 255 are not negative. Empty
		// data throws here, since index -1 is read.
		return Arrays.copyOf(data, data.length - (data[data.length - 1] & 0xff));
	}
}
