/*
 * Encrypts a UTF-8 string with XXTEA and returns unwrapped Base64: the text and the key are packed
 * into little-endian int arrays, the whole array is mixed in place, and the words are then
 * unpacked to bytes.
 */
package com.yixia.videoeditor.util;

import android.util.Base64;

import java.nio.charset.Charset;

/** XXTEA (corrected block TEA); the plain length is stored in the last word, the key is 16 bytes (zero-padded). */
public class XXTEA {
	private static final int DELTA = 0x9E3779B9;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encrypt(String data, String key) {
		if (data == null || data.length() == 0)
			return "";
		byte[] keyBytes = new byte[16];
		byte[] k = key.getBytes(UTF8);
		// Only the first 16 key bytes are used.
		System.arraycopy(k, 0, keyBytes, 0, Math.min(k.length, 16));
		int[] v = encrypt(toIntArray(data.getBytes(UTF8), true), toIntArray(keyBytes, false));
		return Base64.encodeToString(toByteArray(v), Base64.NO_WRAP);
	}

	private static int[] encrypt(int[] v, int[] k) {
		int n = v.length;
		// n is at least 2, one data word plus the length word; "abc" gives n = 2 and 6 + 26 = 32
		// rounds.
		int rounds = 6 + 52 / n;
		int sum = 0;
		int z = v[n - 1];
		int y;
		while (rounds-- > 0) {
			sum += DELTA;
			int e = (sum >>> 2) & 3;
			int p;
			for (p = 0; p < n - 1; p++) {
				y = v[p + 1];
				z = v[p] += mx(sum, y, z, p, e, k);
			}
			y = v[0];
			// After the loop p is n - 1, so the last word is mixed with the already updated v[0].
			z = v[n - 1] += mx(sum, y, z, p, e, k);
		}
		return v;
	}

	private static int mx(int sum, int y, int z, int p, int e, int[] k) {
		return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
	}

	private static int[] toIntArray(byte[] data, boolean includeLength) {
		int n = (data.length + 3) >>> 2;
		int[] result = new int[includeLength ? n + 1 : n];
		for (int i = 0; i < data.length; i++)
			result[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
		if (includeLength)
			result[n] = data.length;
		return result;
	}

	private static byte[] toByteArray(int[] data) {
		byte[] result = new byte[data.length << 2];
		for (int i = 0; i < result.length; i++)
			result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
		return result;
	}
}
