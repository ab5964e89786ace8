package net.veldatro.commons.crypto;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.RIPEMD256Digest;
import org.bouncycastle.crypto.digests.RIPEMD320Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.TigerDigest;
import org.bouncycastle.crypto.digests.WhirlpoolDigest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A helper for keyed hash HMAC.
 */
public class HMacHelper {
	/**
	 * Returns the "keyed-hash message authentication code" of data given a digest algorithm and a key.
	 * @param algo is the digest algorithm to use in context of HMac (Whirlpool for unsupported ones).
	 * @param key is a key.
	 * @param data is a data.
	 * @return an HMac.
	 */
	public static byte[] HMac(HashHelper.DigestAlgorithms algo, byte[] key, byte[] data) {
		Digest digest = null;
		final KeyParameter keyparam = new KeyParameter(key);
		// equals is called on the constant, so a null algo does not throw and falls through to
		// Whirlpool.
		if(HashHelper.DigestAlgorithms.SHA1.equals(algo)) {
			digest = new SHA1Digest();
		} else if(HashHelper.DigestAlgorithms.SHA256.equals(algo)) {
			digest = new SHA256Digest();
		} else if(HashHelper.DigestAlgorithms.SHA512.equals(algo)) {
			digest = new SHA512Digest();
		} else if(HashHelper.DigestAlgorithms.RIPEMD160.equals(algo)) {
			digest = new RIPEMD160Digest();
		} else if(HashHelper.DigestAlgorithms.RIPEMD256.equals(algo)) {
			digest = new RIPEMD256Digest();
		} else if(HashHelper.DigestAlgorithms.RIPEMD320.equals(algo)) {
			digest = new RIPEMD320Digest();
		} else if(HashHelper.DigestAlgorithms.TIGER.equals(algo)) {
			digest = new TigerDigest();
		} else if(HashHelper.DigestAlgorithms.WHIRLPOOL.equals(algo)) {
			digest = new WhirlpoolDigest();
		} else {
			digest = new WhirlpoolDigest();
		}
		
		// A new HMac is built on every call, so no state is shared between calls or threads.
		final HMac mac = new HMac(digest);
		mac.init(keyparam);
		mac.update(data, 0, data.length);

		// The output length follows the digest, for example 32 bytes for SHA256 and 64 bytes for
		// Whirlpool.
		final byte[] sig = new byte[mac.getMacSize()];
		mac.doFinal(sig, 0);

		return sig;
	}
}
