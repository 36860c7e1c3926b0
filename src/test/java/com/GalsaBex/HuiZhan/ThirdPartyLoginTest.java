/*
 * Runs a Google login and then a Facebook login through the SDK's login form. Each must reach the
 * game as an OnLoginSuccess message carrying the platform account's uid and token. Between the
 * two, the test signs the Google plugin out directly and checks that its listener hears only a
 * logout and that the plugin forgets the account. After the Facebook login, it has the Facebook
 * plugin report a logout and checks that the form does not start loading.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.KHAuth;
import com.teldatia.shuduiab.irab.KHAuthListener;
import com.teldatia.shuduiab.irab.ZRError;
import java.util.ArrayList;
import java.util.List;
import com.teldatia.shuduiab.irab.R;
import com.teldatia.shuduiab.irab.ui.QWActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.AccountApi;

/** Google and Facebook login from the login form: the sign-in stand-ins give the account the run set, the server's third-party login makes the platform account. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /**
     * Waits until the named platform account exists, the SDK reports a logged-in user and that
     * user's id equals the account's uid. It then builds the exact message the game should get:
     * for uid u1 and token t1 that is Game OnMsg OnLoginSuccess;{"uid":"u1","token":"t1"}.
     */
    private static String loggedIn(String name) {
        Host.until(() -> AccountApi.accounts.containsKey(name) && IRABK.shared().userHasLogged()
                && AccountApi.accounts.get(name).uid.equals(IRABK.shared().getUser().getID()));
        return "Game OnMsg OnLoginSuccess;{\"uid\":\"" + AccountApi.accounts.get(name).uid + "\",\"token\":\"" + AccountApi.accounts.get(name).token + "\"}";
    }

    @Test
    public void googleAndFacebookLogin() throws Exception {
        System.setProperty("stubs.google.account", "g7001");
        System.setProperty("stubs.facebook.account", "f7002");
        GameActivity game = Host.startGame();

        QWActivity forms = Host.loginForm(game);
        Host.fill(forms.getForm(), R.id.mosdk_id_google_login_btn);
        Host.answerScreen(forms, "stubs.google.SIGN_IN");
        assertEquals(loggedIn("g7001@google"), Host.await("Game OnMsg OnLoginSuccess"));
        assertEquals("google", AccountApi.accounts.get("g7001@google").thirdType);
        assertEquals(true, IRABK.shared().getUser().isGoogleAccount());

        // Signing out of Google leaves the plugin no account.
        KHAuth google = IRABK.shared().getAuth("auth.google");
        assertEquals("g7001", google.authUserId());
        List<String> said = new ArrayList<>();
        google.setAuthListener(new KHAuthListener() {
            public void authLoginSuccess(KHAuth a) { said.add("login"); }
            public void authLoginCancelled(KHAuth a) { said.add("cancelled"); }
            public void authLoginFailure(KHAuth a, ZRError e) { said.add("login failed"); }
            public void authLogoutSuccess(KHAuth a) { said.add("logout"); }
            public void authLogoutFailure(KHAuth a, ZRError e) { said.add("logout failed"); }
        });
        google.authLogout();
        assertEquals("[logout]", said.toString());
        // Both the id and the email must be empty strings, because a null would show up as "null"
        // in the concatenation.
        assertEquals("", google.authUserId() + google.authUserEmail());

        // Logs the Google user out before the Facebook login, so loggedIn below has to see the
        // current user change to the Facebook account's uid.
        IRABK.shared().logout(game);
        forms = Host.loginForm(game);
        Host.fill(forms.getForm(), R.id.mosdk_id_facebook_login_btn);
        Host.answerScreen(forms, "stubs.facebook.LOGIN");
        String expected = loggedIn("f7002@facebook");
        // Awaiting the whole expected message rather than the OnLoginSuccess prefix means an
        // earlier login success, such as the Google one, cannot match.
        assertEquals(expected, Host.await(expected));
        assertEquals("f7002", IRABK.shared().getUser().getFacebookID());
        // Facebook telling the login form of a logout starts no login.
        IRABK.shared().getAuth("auth.facebook").authLogout();
        assertFalse(QWActivity.Companion.isLoading());
    }
}
