/*
 * Parses a license response string into public fields. The string has at least six '|'-separated
 * fields and may be followed by a colon and free-form extra text. A non-numeric first, second or
 * sixth field raises NumberFormatException, and fewer than six fields raise
 * IllegalArgumentException. toString joins the six values back with '|'.
 */
package com.dalvarel.check.client.core;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class LicenseData {
    public int version;
    public int response;
    public String nonce;
    public String packageName;
    public String versionCode;
    public String extra;
    public long validUntil;

    public static LicenseData parse(String responseData) {
        String[] fields;
        // Anything after the first ':' is kept as extra data
        int separatorIndex = responseData.indexOf(58);

        String data;
        if(-1 == separatorIndex) {
            data = "";
        } else {
            String mainData = responseData.substring(0, separatorIndex);
            if(separatorIndex >= responseData.length()) {
                data = "";
            } else {
                data = responseData.substring(separatorIndex + 1);
            }
            responseData = mainData;
        }
            // Example: "7|256|n1|pkg|12|999:abc" gives extra "abc", response 256, nonce "n1",
            // packageName "pkg", versionCode "12" and validUntil 999. Without a colon, extra is
            // "". Fields after the sixth are ignored.
            fields = TextUtils.split(responseData, Pattern.quote("|"));
        if(fields.length < 6) {
            throw new IllegalArgumentException("Wrong number of fields.");
        } else {
            LicenseData licenseData = new LicenseData();
            licenseData.extra = data;
            // The first field must be numeric, but its value is not kept
            Integer.parseInt(fields[0]);
            // version is always 0, so "7|..." is printed back by toString as "0|...".
            licenseData.version = 0;
            licenseData.response = Integer.parseInt(fields[1]);
            licenseData.nonce = fields[2];
            licenseData.packageName = fields[3];
            licenseData.versionCode = fields[4];
            licenseData.validUntil = Long.parseLong(fields[5]);
            return licenseData;
        }
    }

    @Override
    public String toString() {
        return TextUtils.join("|", new Object[]{Integer.valueOf(this.version), Integer.valueOf(this.response), this.nonce, this.packageName, this.versionCode, Long.valueOf(this.validUntil)});
    }
}
