/*
 * Registers two accounts through the SDK's register form against the fake account server. The
 * first is made by phone, after local password checks and a code sent to the phone. The second is
 * made by email, first refused for a taken name, then made with a free one. Each success is
 * confirmed on both sides, the account on the server and the logged-in user in IRABK, before the
 * game's message is read.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;
import com.teldatia.shuduiab.irab.HWUtil;
import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.R;
import com.teldatia.shuduiab.irab.ptkj.ui.RegisterForm;
import com.teldatia.shuduiab.irab.ui.QWActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import platform.AccountApi;

/** Register from the login form: the quick account, the phone tab with its code, the email tab, and their refusals. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Opens the login form and presses its join button, which swaps the same container to the
     * register form; the cast fails if any other form is showing.
     */
    private static RegisterForm open(GameActivity game) {
        QWActivity forms = Host.loginForm(game);
        Host.fill(forms.getForm(), R.id.mosdk_id_join);
        return (RegisterForm) forms.getForm();
    }

    /**
     * Waits until the server holds the account, the client reports a login and the client's user
     * id equals that account's uid, then returns the success message sent to the game.
     */
    private static String loggedIn(String name) {
        Host.until(() -> AccountApi.accounts.containsKey(name) && IRABK.shared().userHasLogged()
                && AccountApi.accounts.get(name).uid.equals(IRABK.shared().getUser().getID()));
        return Host.await("Game OnMsg OnLoginSuccess");
    }

    @Test
    public void registerByPhoneAndByEmail() throws Exception {
        GameActivity game = Host.startGame();
        List<String> requests = Host.server().requests;

        // Phone tab: the quick account fills the name; the code sent to the phone lets the account be made.
        RegisterForm form = open(game);
        Host.fill(form, R.id.mosdk_get_quick_account);
        TextView name = form.findViewById(R.id.mosdk_et_user);
        // The quick account name arrives later, so the field is read only once it is non-empty.
        Host.until(() -> name.getText().length() > 0);
        String account = name.getText().toString();
        Host.fill(form, R.id.mosdk_et_pwd1, "secret1", R.id.mosdk_et_pwd2, "secret2", R.id.mosdk_et_phone_number, "5550101",
                R.id.mosdk_send_phone_check_number_btn);
        // Mismatched passwords are refused on the device before any code is sent.
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
        Host.fill(form, R.id.mosdk_et_pwd1, "12345", R.id.mosdk_et_pwd2, "12345", R.id.mosdk_send_phone_check_number_btn);
        assertEquals("The password must be at least 6 characters.", ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the server's send-message path.
        assertFalse(requests.contains("/platform/phone/new/sendPhoneMessage"));
        Host.fill(form, R.id.mosdk_et_pwd1, "secret1", R.id.mosdk_et_pwd2, "secret1", R.id.mosdk_send_phone_check_number_btn);
        // The code's key is the shown country code without '+', a hyphen, then the local number; a
        // button showing "+1" gives "1-5550101".
        String phone = ((TextView) form.findViewById(R.id.mosdk_bind_form_phone_code_btn)).getText().toString().replace("+", "") + "-5550101";
        Host.until(() -> AccountApi.codes.containsKey(phone));
        Host.fill(form, R.id.mosdk_et_phone_check_number, AccountApi.codes.get(phone), R.id.mosdk_id_join);
        String done = loggedIn(account);
        assertEquals("Game OnMsg OnLoginSuccess;{\"uid\":\"" + AccountApi.accounts.get(account).uid + "\",\"token\":\""
                + AccountApi.accounts.get(account).token + "\"}", done);
        // The phone saved on the account uses that same combined form.
        assertEquals(phone, AccountApi.accounts.get(account).phone);

        // Email tab: no code; a name already taken is refused by the server, a free one is made.
        IRABK.shared().logout(game);
        form = open(game);
        Host.fill(form, R.id.haiwan_bind_form_email_menu);
        Host.fill(form, R.id.mosdk_et_user, account, R.id.mosdk_et_pwd1, "secret3", R.id.mosdk_et_pwd2, "secret3",
                R.id.mosdk_et_email, "eve@mail.example.com", R.id.mosdk_id_join);
        // The taken name gets only the generic server error toast.
        Host.until(() -> "The server could not complete the request. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        // Only the name changes; the passwords, the email and the email tab stay as already
        // filled.
        Host.fill(form, R.id.mosdk_et_user, "eve1", R.id.mosdk_id_join);
        loggedIn("eve1");
        assertEquals("eve@mail.example.com", AccountApi.accounts.get("eve1").email);
        // The server stores the password's digest rather than its text.
        assertEquals(HWUtil.INSTANCE.digest("secret3"), AccountApi.accounts.get("eve1").password);
    }
}
