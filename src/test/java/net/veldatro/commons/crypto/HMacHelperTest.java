/*
 * Checks HMAC output against a published SHA-256 vector, and checks that an algorithm outside the
 * supported list is computed as Whirlpool.
 */
package net.veldatro.commons.crypto;

import static org.junit.Assert.assertArrayEquals;

import net.veldatro.commons.crypto.HashHelper.DigestAlgorithms;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/**
 * Tests the HMAC.
 */
public class HMacHelperTest {
	private static final byte[] KEY = "Jefe".getBytes();
	private static final byte[] DATA = "what do ya want for nothing?".getBytes();

	@Test
	public void sha256GivesRfc4231Case2() {
		assertArrayEquals(Hex.decode("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843"), HMacHelper.HMac(DigestAlgorithms.SHA256, KEY, DATA));
	}

	@Test
	public void unlistedAlgorithmFallsBackToWhirlpool() {
		// MD5 must give the same MAC as Whirlpool, so HMac treats MD5 as one of the unlisted
		// algorithms.
		assertArrayEquals(HMacHelper.HMac(DigestAlgorithms.WHIRLPOOL, KEY, DATA), HMacHelper.HMac(DigestAlgorithms.MD5, KEY, DATA));
	}
}
