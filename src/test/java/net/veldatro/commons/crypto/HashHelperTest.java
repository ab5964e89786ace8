/*
 * Checks digests against published vectors, FNV-1a 64 on single octets including one above 0x7f,
 * and the Whirlpool fallback for a null algorithm.
 */
package net.veldatro.commons.crypto;

import static org.junit.Assert.assertArrayEquals;

import net.veldatro.commons.crypto.HashHelper.DigestAlgorithms;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/**
 * Tests the digests.
 */
public class HashHelperTest {
	private static final byte[] ABC = "abc".getBytes();

	@Test
	public void digestGivesPublishedVectors() {
		assertArrayEquals(Hex.decode("900150983cd24fb0d6963f7d28e17f72"), HashHelper.digest(DigestAlgorithms.MD5, ABC));
		assertArrayEquals(Hex.decode("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"), HashHelper.digest(DigestAlgorithms.SHA256, ABC));
	}

	@Test
	public void fnv1a64HashesEveryOctetUnsigned() {
		assertArrayEquals(HashHelper.longToBytes(0xaf63dc4c8601ec8cL), HashHelper.digest(DigestAlgorithms.FNV1A64, "a".getBytes()));
		// The octet 0x80 is negative as a Java byte; the expected value only matches if it is
		// mixed in as 128, not sign-extended.
		assertArrayEquals(HashHelper.longToBytes(0xaf643d4c8602915fL), HashHelper.digest(DigestAlgorithms.FNV1A64, new byte[] {(byte) 0x80}));
	}

	@Test
	public void unlistedAlgorithmFallsBackToWhirlpool() {
		// A null algorithm must not throw; it gives the Whirlpool digest.
		assertArrayEquals(HashHelper.digest(DigestAlgorithms.WHIRLPOOL, ABC), HashHelper.digest(null, ABC));
	}
}
