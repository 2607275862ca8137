/*
 * Stores string values in a private preferences file, encrypting each value with AesCrypto under
 * the secret and decrypting it on read. With encryptKeys set, the key names are encrypted the same
 * way. A read then finds its entry only if encrypting the same key yields the same text it did
 * when the value was written.
 */
package com.alrelin.whatsappsmilies;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the preferences file of the given name, encrypted with the secret; the
 * keys too when encryptKeys is set.
 */
class LicenseStore {
	private final SharedPreferences preferences;
	private final String secret;
	private final boolean encryptKeys;

	LicenseStore(final Context context, final String name, final String secret, final boolean encryptKeys) {
		this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		this.secret = secret;
		this.encryptKeys = encryptKeys;
	}

	void store(final String key, final String value) {
		try {
			// commit writes synchronously. If encryption fails, the error is printed and nothing
			// is stored.
			this.preferences.edit().putString(storedKey(key), AesCrypto.encrypt(this.secret, value)).commit();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	String getValue(final String key) {
		try {
			final String value = this.preferences.getString(storedKey(key), null);
			// Returns null both when nothing is stored and when decryption fails, so callers can't
			// tell the two cases apart.
			return value == null ? null : AesCrypto.decrypt(this.secret, value);
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String storedKey(final String key) throws Exception {
		return this.encryptKeys ? AesCrypto.encrypt(this.secret, key) : key;
	}
}
