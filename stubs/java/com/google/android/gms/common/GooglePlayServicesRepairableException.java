// Stand-in for Play services' com.google.android.gms.common.GooglePlayServicesRepairableException.
package com.google.android.gms.common;

/**
 * Has no status code or repair intent, unlike Play services.
 */
public final class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
