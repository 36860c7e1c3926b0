// Stand-in for the Facebook SDK's com.facebook.LoginStatusCallback (Java, so nullable parameters).
package com.facebook;

public interface LoginStatusCallback {
    void onCompleted(AccessToken accessToken);

    void onFailure();

    void onError(Exception exception);
}
