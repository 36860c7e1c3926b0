/*
 * Drives the SDK's account-and-password form in a Robolectric run against a fake platform server.
 * It seeds an account, submits bad inputs, then a wrong password and a right one, and logs out
 * through the shared IRABK instance. It then checks that the next doLogin calls reuse the saved
 * token. Every login message the game side gets is compared with the uid and token the fake
 * account holds, so the form, the server reply and the game message must all agree.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import com.teldatia.shuduiab.irab.HWUtil;
import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.TBLogoutCallBack;
import com.teldatia.shuduiab.irab.ZRError;
import com.teldatia.shuduiab.irab.ptkj.ui.ChangeUserForm;
import com.teldatia.shuduiab.irab.ui.QWActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import platform.AccountApi;

/** Login form (account + password), its checks and server errors, logout through IRABK, and the token login on the next doLogin. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    /**
     * Sets the user and password fields, looked up by resource name through HWUtil, then clicks
     * login, so each call submits the form once with exactly these two values; an empty string is
     * set as it is, which is how the missing-field cases are driven.
     */
    private static void login(ChangeUserForm form, String account, String password) {
        ((EditText) form.findViewById(HWUtil.INSTANCE.getIdentifier(form.getContext(), "mosdk_et_user"))).setText(account);
        ((EditText) form.findViewById(HWUtil.INSTANCE.getIdentifier(form.getContext(), "mosdk_et_pwd"))).setText(password);
        form.findViewById(HWUtil.INSTANCE.getIdentifier(form.getContext(), "mosdk_id_login")).performClick();
    }

    @Test
    public void passwordLoginLogoutAndTokenLogin() throws Exception {
        GameActivity game = Host.startGame();
        // The account stores the digest of the plain text, so the digest of "secret1" is what the
        // later good login must match.
        AccountApi.create("bob1").password = HWUtil.INSTANCE.digest("secret1");
        String uid = AccountApi.accounts.get("bob1").uid;

        IRABK.shared().login(game);
        QWActivity forms = Host.nextForms();
        ChangeUserForm form = (ChangeUserForm) forms.getForm();

        List<String> requests = Host.server().requests;
        // Request count before the local checks; the equality below shows that the empty account,
        // the hyphenated account and the empty password are all refused on the device with no
        // server call.
        int asked = requests.size();
        login(form, "", "secret1");
        assertEquals("Please enter your account.", ShadowToast.getTextOfLatestToast());
        login(form, "bob-1", "secret1");
        assertEquals("Invalid account.", ShadowToast.getTextOfLatestToast());
        login(form, "bob1", "");
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, requests.size());

        // A wrong password does reach the server's login path, but it only yields the generic
        // error toast, and the user stays logged out.
        login(form, "bob1", "wrong1");
        Host.until(() -> requests.contains("/platform/phone/new/login"));
        Host.until(() -> "The server could not complete the request. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(IRABK.shared().userHasLogged());

        login(form, "bob1", "secret1");
        String done = Host.await("Game OnMsg OnLoginSuccess");
        // The token is read after the login succeeds, so it is the value the login message must
        // carry.
        String token = AccountApi.accounts.get("bob1").token;
        assertEquals("Game OnMsg OnLoginSuccess;{\"uid\":\"" + uid + "\",\"token\":\"" + token + "\"}", done);
        assertEquals("false", game.do_other_call("{\"action\":101}"));

        List<String> out = new ArrayList<>();
        IRABK.shared().setLogoutDelegate(new TBLogoutCallBack() {
            public void logoutSuccess(String aUser) { out.add(aUser); }
            public void logoutFailure(ZRError aError) { out.add("failure"); }
        });
        IRABK.shared().logout(game);
        assertEquals(List.of(uid), out);
        assertFalse(IRABK.shared().userHasLogged());

        // The next doLogin logs the saved user in by token, without a form to fill.
        int logins = Host.sent().size();
        game.doLogin("");
        Host.nextForms();
        Host.until(() -> Host.sent().size() > logins);
        assertEquals("Game OnMsg OnLoginSuccess;{\"uid\":\"" + uid + "\",\"token\":\"" + token + "\"}", Host.sent().get(logins));
        // A second doLogin must send a message identical to the first, with the same uid and
        // token.
        game.doLogin("");
        assertEquals(Host.sent().get(logins), Host.sent().get(logins + 1));
    }
}
