// Stand-in for Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi. No Google
// account exists on this machine: the account is the one the run sets in system property
// stubs.google.account (email: stubs.google.email). getSignInIntent copies them into the intent;
// whoever delivers the activity result passes that intent back as the data, and
// getSignInResultFromIntent reads them from it. No account set means sign-in fails.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION = "stubs.google.SIGN_IN";
    public static final String EXTRA_ACCOUNT = "stubs.google.account";
    public static final String EXTRA_EMAIL = "stubs.google.email";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION)
                .putExtra(EXTRA_ACCOUNT, System.getProperty(EXTRA_ACCOUNT))
                .putExtra(EXTRA_EMAIL, System.getProperty(EXTRA_EMAIL));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(true, null));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data.getStringExtra(EXTRA_ACCOUNT);
        if (id == null || id.isEmpty()) return new GoogleSignInResult(null);
        return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL)));
    }
}
