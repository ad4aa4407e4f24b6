/*
 * Stores per-category bookmark flags and a first-run flag in the default shared preferences. It
 * also offers a static helper that hashes a string and returns the digest as lowercase hex.
 */
package ir.syrelor.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.MessageDigest;

public class Config {

	Context context;
	SharedPreferences session;

	public Config(Context context) {
		this.context = context;
		session = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setBookmarkEnabled(int cat, boolean status) {
		session.edit().putBoolean("cat" + cat, status).commit();
	}

	/**
	 * Keys are "cat" plus the number, so category 3 uses "cat3"; a category never set reads as
	 * true.
	 */
	public boolean getBookmarkEnabled(int cat) {
		return session.getBoolean("cat" + cat, true);
	}

	public void setIsFirst(boolean status) {
		session.edit().putBoolean("IsFirest", status).commit();
	}

	public boolean getIsFirst() {
		return session.getBoolean("IsFirest", true);
	}

	/**
	 * Each byte yields two characters, high nibble first, so 0x3A gives '3' then 'a'. The & 0x0F
	 * masks keep a negative byte such as 0xFF at 'f' and 'f'.
	 */
	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	public static String hash(String text, String algorithm) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			// Each character becomes one ISO-8859-1 byte, so text.length() equals the byte count.
			// An unknown algorithm or any other exception leaves the result as an empty string.
			md.update(text.getBytes("iso-8859-1"), 0, text.length());
			byte[] digest = md.digest();
			result = convertToHex(digest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
