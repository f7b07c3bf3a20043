package net.daum.adam.common.device;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the ad SDK's hash helper: the hex digest of a text's UTF-8 bytes.
 */
public class HashUtil {

	public static String hash(String text, String algorithm) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(java.nio.charset.Charset.forName("UTF-8")));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
