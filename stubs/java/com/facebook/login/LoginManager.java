// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. The account id comes from system
// property stubs.facebook.account; unset, the login ends in onCancel, or onError
// (FacebookAuthorizationException) with stubs.facebook.login=error. Results reach the callbacks
// through CallbackManager.onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.LoginStatusCallback;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private final List<CallbackManagerImpl> managers = new ArrayList<>();

    public static LoginManager getInstance() { return INSTANCE; }

    public synchronized void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        CallbackManagerImpl m = (CallbackManagerImpl) manager;
        m.registerCallback("login", callback);
        if (!managers.contains(m)) managers.add(m);
    }

    /** Completes with the current token, or fails when there is none. */
    public void retrieveLoginStatus(Context context, LoginStatusCallback callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) callback.onCompleted(token);
        else callback.onFailure();
    }

    public synchronized void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String id = System.getProperty("stubs.facebook.account");
        LoginResult result = null;
        String outcome = "error".equals(System.getProperty("stubs.facebook.login")) ? "error" : "cancel";
        if (id != null && !id.isEmpty()) {
            AccessToken token = new AccessToken("token-" + id, id, new HashSet<>(permissions));
            AccessToken.setCurrentAccessToken(token);
            result = new LoginResult(token);
            outcome = "success";
        }
        System.out.println("LoginManager logInWithReadPermissions " + permissions + " -> " + outcome);
        for (CallbackManagerImpl m : managers) {
            m.pend("login", outcome, result, new FacebookAuthorizationException("stub login error"));
        }
    }

    public void logOut() { AccessToken.setCurrentAccessToken(null); }
}
