/*
 * Receives the final outcome of one licence check through one of three callbacks.
 */
package com.dalvarel.check.client.core;

/**
 * Hears the outcome of a licence check: a allowed, b not allowed (291: retry), c application
 * error.
 */
public interface LicenseResultListener {

    void a(int value);

    void b(int value);

    void c(int value);
}
