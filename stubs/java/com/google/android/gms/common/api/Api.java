// Stand-in for Play services' com.google.android.gms.common.api.Api: only a typed token for addApi.
package com.google.android.gms.common.api;

public final class Api<O> {
    public Api() {
    }
}
