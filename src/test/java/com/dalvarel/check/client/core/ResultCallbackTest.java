/*
 * Checks ResultCallback against a fresh 1024-bit RSA key pair: answers are signed with its private
 * key and checked with its Base64 public key and nonce 42. The listener's three methods record
 * their letter and code, in order, in heard. LicenseData's parsing of the six-field answer text is
 * checked on its own.
 */
package com.dalvarel.check.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules an answer of the licensing service must pass, checked against a key of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class ResultCallbackTest {
	private final List<String> heard = new ArrayList<String>();
	private final LicenseResultListener listener = new LicenseResultListener() {
		public void a(int value) { heard.add("a" + value); }
		public void b(int value) { heard.add("b" + value); }
		public void c(int value) { heard.add("c" + value); }
	};

	private static String sign(KeyPair keys, String data) throws Exception {
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}

	@Test
	public void answersAreVerifiedBeforeThePolicyHearsThem() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		ResultCallback callback = new ResultCallback(new DefaultLicensePolicy(), listener, key, 42);
		// good carries response 0, nonce 42 and package com.app; otherNonce differs only in the
		// nonce.
		String good = "0|0|42|com.app|1|0";
		String otherNonce = "0|0|43|com.app|1|0";

		callback.handle("com.app", 0, good, sign(keys, good));
		callback.handle("com.app", 0, good, sign(keys, otherNonce));
		callback.handle("com.app", 0, otherNonce, sign(keys, otherNonce));
		callback.handle("com.app", 1, "0|1|42|com.app|1|0", sign(keys, "0|1|42|com.app|1|0"));
		callback.handle("com.app", 258, null, null);
		callback.handle("com.app", 257, null, null);
		new ResultCallback(new DefaultLicensePolicy(), listener, "BASE64_PUBLIC_KEY_PLACEHOLDER", 42)
				.handle("com.app", 0, good, sign(keys, good));
		// Traced: only the correctly signed answer with the right nonce reaches a, as 256. A
		// signature over other text, a wrong nonce, response 1 and a key that is not a valid
		// public key each give b561. 258 with no data goes to c unchanged, and 257 gives b291.
		assertEquals("[a256, b561, b561, b561, c258, b291, b561]", heard.toString());
	}

	@Test
	public void licenseDataNeedsSixFields() {
		// The leading 7 prints back as 0 and the text after the colon becomes extra, while five
		// fields are refused.
		LicenseData data = LicenseData.parse("7|1|42|com.app|3|99:extra");
		assertEquals("0|1|42|com.app|3|99", data.toString());
		assertEquals("extra", data.extra);
		try {
			LicenseData.parse("0|1|42|com.app|3");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Wrong number of fields.", e.getMessage());
		}
	}
}
