/*
 * Turns one raw answer into a policy response. Codes about the app itself go straight to the
 * listener's c, and unknown codes become a retry. Licensed or not-licensed answers are trusted
 * only if the signature over signedData verifies against the stored RSA key and the parsed data
 * matches the code, the nonce and the package. Every other outcome passes through tell, which lets
 * the policy decide and then calls a or b according to its verdict.
 */
package com.dalvarel.check.client.core;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks one answer of the licensing service and tells the policy and the listener.
 */
class ResultCallback {
    static final int LICENSED = 0;
    static final int NOT_LICENSED = 1;
    static final int LICENSED_OLD_KEY = 2;
    static final int ERROR_NOT_MARKET_MANAGED = 3;
    static final int ERROR_CONTACTING_SERVER = 257;
    static final int ERROR_INVALID_PACKAGE_NAME = 258;
    static final int ERROR_NON_MATCHING_UID = 259;

    private final LicensePolicy policy;
    private final LicenseResultListener listener;
    private final String publicKey;
    /**
     * Sent with the request and expected back, in decimal, inside the signed data.
     */
    final int nonce;

    ResultCallback(LicensePolicy policy, LicenseResultListener listener, String publicKey, int nonce) {
        this.policy = policy;
        this.listener = listener;
        this.publicKey = publicKey;
        this.nonce = nonce;
    }

    void handle(String packageName, int responseCode, String signedData, String signature) {
        switch (responseCode) {
            case ERROR_NOT_MARKET_MANAGED:
            case ERROR_INVALID_PACKAGE_NAME:
            case ERROR_NON_MATCHING_UID:
                listener.c(responseCode);
                return;
            case LICENSED:
            case NOT_LICENSED:
            case LICENSED_OLD_KEY:
                break;
            default:
                // ERROR_CONTACTING_SERVER, which the checker itself reports, also lands here and
                // is passed on as 291, retry.
                tell(291, null);
                return;
        }
        LicenseData data;
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(readKey());
            // A null signedData throws here; like a bad signature, it ends in the catch and is
            // reported as 561.
            verifier.update(signedData.getBytes("UTF-8"));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                throw new SecurityException("Signature does not verify.");
            }
            data = LicenseData.parse(signedData);
        } catch (Exception e) {
            Log.e("LicenseChecker", "Refused response: " + e);
            tell(561, null);
            return;
        }
        // A verified NOT_LICENSED answer still gives 561. Example: code 0, signed response 0,
        // nonce 12345 sent and "12345" signed, and the same package give 256; any single mismatch
        // gives 561.
        boolean licensed = responseCode != NOT_LICENSED && data.response == responseCode
                && String.valueOf(nonce).equals(data.nonce) && packageName.equals(data.packageName);
        tell(licensed ? 256 : 561, data);
    }

    private PublicKey readKey() throws Exception {
        // The key string is Base64 of an X.509 SubjectPublicKeyInfo. A malformed key throws, and
        // the answer is refused.
        byte[] encoded = Base64.decode(publicKey, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    private void tell(int response, LicenseData data) {
        policy.processResponse(response, data);
        // The listener follows the policy's verdict, not the response code, so a policy may still
        // allow use after a 291 or a 561.
        if (policy.isLicensed()) {
            listener.a(response);
        } else {
            listener.b(response);
        }
    }
}
