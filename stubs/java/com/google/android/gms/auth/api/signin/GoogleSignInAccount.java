// Stand-in for Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount. No id
// token is given (the code never requests one).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String email;

    GoogleSignInAccount(String id, String email) {
        this.id = id;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return null;
    }

    public String getEmail() {
        return email;
    }
}
