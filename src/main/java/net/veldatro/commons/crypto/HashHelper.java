package net.veldatro.commons.crypto;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.RIPEMD256Digest;
import org.bouncycastle.crypto.digests.RIPEMD320Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.TigerDigest;
import org.bouncycastle.crypto.digests.WhirlpoolDigest;

/**
 * A helper for computing digest.
 */
public class HashHelper {
	/**
	 * MD5 and FNV1A64 are only honoured by digest; HMacHelper replaces them with Whirlpool.
	 */
	public static enum DigestAlgorithms {
		MD5,
		SHA1,
		SHA256, 
		SHA512,
		RIPEMD160,
		RIPEMD256,
		RIPEMD320,
		TIGER,
		WHIRLPOOL,
		FNV1A64
	}
	
	/**
	 * Returns a digest over message.
	 * @param algo is the digest algorithm to use.
	 * @param data is a data.
	 * @return the digest.
	 */
	public static byte[] digest(DigestAlgorithms algo, byte[] data) {
		Digest digest = null;
		
		if(DigestAlgorithms.MD5.equals(algo)) {
			digest = new MD5Digest();
		} else if(DigestAlgorithms.SHA1.equals(algo)) {
			digest = new SHA1Digest();
		} else if(DigestAlgorithms.SHA256.equals(algo)) {
			digest = new SHA256Digest();
		} else if(DigestAlgorithms.SHA512.equals(algo)) {
			digest = new SHA512Digest();
		} else if(DigestAlgorithms.RIPEMD160.equals(algo)) {
			digest = new RIPEMD160Digest();
		} else if(DigestAlgorithms.RIPEMD256.equals(algo)) {
			digest = new RIPEMD256Digest();
		} else if(DigestAlgorithms.RIPEMD320.equals(algo)) {
			digest = new RIPEMD320Digest();
		} else if(DigestAlgorithms.TIGER.equals(algo)) {
			digest = new TigerDigest();
		} else if(DigestAlgorithms.WHIRLPOOL.equals(algo)) {
			digest = new WhirlpoolDigest();
		} else if(DigestAlgorithms.FNV1A64.equals(algo)) {
			// FNV1A64 skips the Digest path and returns its 8-byte big-endian value directly.
			return longToBytes(FNV1a64(data));
		} else {
			// A null or unlisted algo falls back to Whirlpool.
			digest = new WhirlpoolDigest();
		}
		
		digest.update(data, 0, data.length);
		final byte[] hash = new byte[digest.getDigestSize()];
		digest.doFinal(hash, 0);
		
		return hash;
	}
	
	/**
	 * Implements the fnv1a64 aka "Fowler-Noll-Vo hash function".
	 * @param data that needs to be hashed.
	 * @return the fnv1a64.
	 */
	public static long FNV1a64(byte[] data) {
		// FNV-1a 64-bit offset basis; empty data returns this value unchanged.
		long seed = 0xcbf29ce484222325l;
		
		// Overflow wraps modulo 2^64, which the hash relies on.
		for(int i = 0;i < data.length;i++) {
			// XOR comes before the multiply, as FNV-1a requires; the 0xff mask stops negative
			// bytes from sign-extending. Adding the shifts to seed multiplies it by
			// 1+2+16+32+128+256+2^40 = 0x100000001b3.
			seed ^= data[i] & 0xff;
			// Multiplication by the FNV 64 bit prime through shifts
			seed += (seed << 1) + (seed << 4) + (seed << 5) + (seed << 7) + (seed << 8) + (seed << 40);
		}
		
		return seed;
	}
	
	/** A simple helper that converts long to bytes. */
	public static byte[] longToBytes(long l) {
		final byte[] buf = new byte[8];
		for(int i = 0;i < 8;i++) {
			// The most significant byte comes first, so 0x0102030405060708L gives
			// {1,2,3,4,5,6,7,8}.
			buf[i] = (byte)((l>>(56 - i*8)) & 0xff); // Java is BE
		}
		return buf;
	}
}
