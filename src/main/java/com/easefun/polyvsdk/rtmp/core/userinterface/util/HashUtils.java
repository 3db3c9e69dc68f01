/*
 * Hashing helpers built on MessageDigest: MD5 as lowercase hex strings, raw bytes or a digest fed
 * from a stream, plus hex encoding with either letter case. Algorithm lookup failures become
 * IllegalArgumentException, except in md5, which falls back to String.hashCode.
 */
package com.easefun.polyvsdk.rtmp.core.userinterface.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
	public static String md5(String str) {
		String result = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input may hash
			// differently from md5BytesUtf8.
			digest.update(str.getBytes());
			result = toHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			// The fallback is a decimal hash code, not a 32-character hex digest.
			result = String.valueOf(str.hashCode());
		}

		return result;
	}

	private static String toHex(byte[] digest) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			// The mask makes the byte unsigned and single digits are zero-padded: byte -1 gives
			// "ff", 5 gives "05".
			String hex = Integer.toHexString(0xFF & digest[i]);
			if (hex.length() == 1) {
				buffer.append('0');
			}
			buffer.append(hex);
		}

		return buffer.toString();
	}

	public static String md5Hex(String source) {
		StringBuilder sb = new StringBuilder();

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte bs[] = md.digest(source.getBytes());
			for (int i = 0; i < bs.length; i++) {
				int v = bs[i] & 0xFF;
				// OR with 0x100 forces three hex digits and the substring drops the leading 1:
				// 0x0a gives "10a", then "0a".
				String hv = Integer.toHexString(v | 0x100).substring(1, 3);
				sb.append(hv);
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}

		return sb.toString();
	}

	public static MessageDigest md5Digest() {
		return getDigest("MD5");
	}

	public static MessageDigest getDigest(final String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static byte[] digestStream(final InputStream data2digest) throws IOException {
		return updateAndDigest(md5Digest(), data2digest);
	}

	private static byte[] updateAndDigest(final MessageDigest messageDigest, final InputStream data2digest) throws IOException {
		return updateFromStream(messageDigest, data2digest).digest();
	}

	public static MessageDigest updateFromStream(final MessageDigest messageDigest, final InputStream data2digest)
			throws IOException {
		final byte[] buffer = new byte[1024];
		// Reads 1024-byte chunks until read returns -1; the stream is left open for the caller to
		// close.
		int read = data2digest.read(buffer, 0, buffer.length);

		while (read > -1) {
			messageDigest.update(buffer, 0, read);
			read = data2digest.read(buffer, 0, buffer.length);
		}

		return messageDigest;
	}

	static private final char[] LOWER_HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
			'd', 'e', 'f' };

	static private final char[] UPPER_HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
			'D', 'E', 'F' };

	public static char[] toHexChars(final byte[] data) {
		return toHexChars(data, true);
	}

	
	public static char[] toHexChars(final byte[] data, final boolean toLowerCase) {
		return encodeHex(data, toLowerCase ? LOWER_HEX_DIGITS : UPPER_HEX_DIGITS);
	}

	protected static char[] encodeHex(final byte[] data, final char[] toDigits) {
		final int l = data.length;
		// Each input byte yields two characters, high nibble first: 0xA7 gives 'a' then '7'.
		final char[] out = new char[l << 1];
		int i = 0;

		for (int j = 0; i < l; i++) {
			out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
			out[j++] = toDigits[0x0F & data[i]];
		}

		return out;
	}

	public static byte[] md5BytesUtf8(final String data) {
		return md5Bytes(utf8Bytes(data));
	}

	public static byte[] utf8Bytes(final String str) {
		return getBytes(str, Charset.forName("UTF-8"));
	}

	private static byte[] getBytes(final String data, final Charset charset) {
		// A null string yields null rather than throwing.
		return data == null ? null : data.getBytes(charset);
	}

	public static byte[] md5Bytes(final byte[] data) {
		return md5Digest().digest(data);
	}
}
