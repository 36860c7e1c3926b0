// Stand-in for Play services' com.google.android.gms.common.api.PendingResult: already complete,
// so a callback gets the result at once on the calling thread.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
