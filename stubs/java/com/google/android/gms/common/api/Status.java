// Stand-in for Play services' com.google.android.gms.common.api.Status.
package com.google.android.gms.common.api;

/**
 * Built from a success flag, not Play services' status code.
 */
public final class Status {
    private final boolean success;
    private final String statusMessage;

    public Status(boolean success, String statusMessage) {
        this.success = success;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
