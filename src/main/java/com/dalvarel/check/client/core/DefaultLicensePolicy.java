/*
 * Remembers only the last response code; rawData is ignored. isLicensed is true only after a 256
 * response, so it starts out false.
 */
package com.dalvarel.check.client.core;

public class DefaultLicensePolicy implements LicensePolicy {

    private int lastResponse = 291;

    @Override
    public void processResponse(int response, LicenseData rawData) {
        this.lastResponse = response;
    }

    @Override
    public boolean isLicensed() {
        return this.lastResponse == 256;
    }

}
