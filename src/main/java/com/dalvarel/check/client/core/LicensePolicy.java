/*
 * Lets the checker feed each answer, verified or refused, to a rule and then ask that rule whether
 * use is allowed.
 */
package com.dalvarel.check.client.core;

/**
 * Decides from the licensing service's answers whether the app may be used. Response codes:
 * 256 licensed, 291 retry, 561 not licensed.
 */
public interface LicensePolicy {

    /**
     * rawData is null for retry answers and for answers whose signature was refused.
     */
    void processResponse(int response, LicenseData rawData);

    boolean isLicensed();
}
