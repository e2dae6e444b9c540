/*
 * Names a cache file by the MD5 digest of the URI's default-charset bytes. The digest is read as a
 * signed big integer, made non-negative, and written in base 36, so names use only digits and
 * lowercase letters.
 */
package com.torberel.sc.analysis.cache.naming;

import com.torberel.sc.analysis.util.L;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator implements FileNameGenerator {

	private static final String HASH_ALGORITHM = "MD5";
	/**
	 * 10 digits plus 26 letters, giving base 36.
	 */
	private static final int RADIX = 10 + 26;

	@Override
	public String generate(String imageUri) {
		byte[] md5 = getMD5(imageUri.getBytes());
		BigInteger bi = new BigInteger(md5).abs();
		return bi.toString(RADIX);
	}

	private byte[] getMD5(byte[] data) {
		byte[] hash = null;
		try {
			MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
			digest.update(data);
			hash = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			L.e(e);
		}
		return hash;
	}

}
