// Stand-in for Play services' com.google.android.gms.common.ConnectionResult.
package com.google.android.gms.common;

/**
 * Holds a flag, not Play services' error code.
 */
public final class ConnectionResult {
    private final boolean success;

    public ConnectionResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
