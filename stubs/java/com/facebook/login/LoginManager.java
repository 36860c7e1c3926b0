// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. The login starts the stand-in's
// screen (stubs.facebook.LOGIN, request code 64206) from the activity; the account id comes from
// system property stubs.facebook.account; unset, the login ends in onCancel, or onError
// (FacebookAuthorizationException) with stubs.facebook.login=error. The result reaches the callbacks
// when the app hands the screen's result to CallbackManager.onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.LoginStatusCallback;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final String ACCOUNT = "stubs.facebook.account";
    private static final String PERMISSIONS = "stubs.facebook.permissions";

    public static LoginManager getInstance() { return INSTANCE; }

    /** On success the account's token becomes the current one, as a finished Facebook login makes it. */
    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) manager).registerCallback(CallbackManagerImpl.LOGIN, callback, data -> {
            String id = data.getStringExtra(ACCOUNT);
            AccessToken token = new AccessToken("token-" + id, id, new HashSet<>(data.getStringArrayListExtra(PERMISSIONS)));
            AccessToken.setCurrentAccessToken(token);
            return new LoginResult(token);
        }, new FacebookAuthorizationException("stub login error"));
    }

    /** Completes with the current token, or fails when there is none. */
    public void retrieveLoginStatus(Context context, LoginStatusCallback callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) callback.onCompleted(token);
        else callback.onFailure();
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String id = System.getProperty(ACCOUNT);
        String outcome = "error".equals(System.getProperty("stubs.facebook.login")) ? "error" : "cancel";
        if (id != null && !id.isEmpty()) outcome = "success";
        System.out.println("LoginManager logInWithReadPermissions " + permissions + " -> " + outcome);
        CallbackManagerImpl.start(activity, "LOGIN", CallbackManagerImpl.LOGIN, outcome,
                new Intent().putExtra(ACCOUNT, id).putStringArrayListExtra(PERMISSIONS, new ArrayList<>(permissions)));
    }

    public void logOut() { AccessToken.setCurrentAccessToken(null); }
}
