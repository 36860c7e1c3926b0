/*
 * Runs two password-reset paths against the fake account server. From the login form, an email
 * code proves the account, a new password is set and the user is logged in. Then, from the user
 * center, a phone code does the same for a second password. Each code is read back from
 * AccountApi.codes under the email or phone it was sent to, so the test never has to know a code
 * in advance.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;

import com.teldatia.shuduiab.irab.HWUtil;
import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.R;
import com.teldatia.shuduiab.irab.ptkj.ui.GetCheckCodeForm;
import com.teldatia.shuduiab.irab.ptkj.ui.MenuCellType;
import com.teldatia.shuduiab.irab.ptkj.ui.ModifyPasswordFrom;
import com.teldatia.shuduiab.irab.ui.QWActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.AccountApi;

/** A forgotten password found by email from the login form, then the password modified by phone from the user center. */
@RunWith(RobolectricTestRunner.class)
public class PasswordsTest {

    /**
     * Last step shared by both paths: it waits for the modify-password form, types the same value
     * into both password fields and submits, so this helper always sends a matching pair.
     */
    private static void newPassword(QWActivity forms, String password) {
        Host.showing(forms, ModifyPasswordFrom.class);
        Host.type(forms, R.id.mosdk_pw_account, password);
        Host.type(forms, R.id.mosdk_pw_account_repeat, password);
        Host.click(forms, R.id.mosdk_reset_password_btn);
    }

    @Test
    public void findByEmailThenModifyByPhone() throws Exception {
        GameActivity game = Host.startGame();
        AccountApi.Account cat = AccountApi.create("cat3");
        cat.password = HWUtil.INSTANCE.digest("secret3");
        // Email and phone are stored on the account before login, so the server has them to check
        // against what the forms type.
        cat.email = "cat3@mail.example.com";
        cat.phone = "1-5550100";

        IRABK.shared().login(game);
        QWActivity forms = Host.nextForms();
        Host.click(forms, R.id.mosdk_id_find_password_btn);
        Host.showing(forms, GetCheckCodeForm.class);
        Host.click(forms, R.id.haiwan_bind_form_email_menu);
        Host.type(forms, R.id.mosdk_et_account, "cat3");
        Host.type(forms, R.id.mosdk_et_email, cat.email);
        Host.click(forms, R.id.mosdk_send_phone_check_number_btn);
        // A code exists only once the server has handled the send request, so the test waits
        // before typing it.
        Host.until(() -> AccountApi.codes.containsKey(cat.email));
        Host.type(forms, R.id.mosdk_et_phone_check_number, AccountApi.codes.get(cat.email));
        Host.click(forms, R.id.mosdk_id_join);
        newPassword(forms, "found3");
        String found = Host.await("Game OnMsg OnLoginSuccess");
        assertEquals("Game OnMsg OnLoginSuccess;{\"uid\":\"" + cat.uid + "\",\"token\":\"" + cat.token + "\"}", found);
        // The server keeps the digest of the new password, so matching the digest of "found3"
        // shows the reset reached the account.
        assertEquals(HWUtil.INSTANCE.digest("found3"), cat.password);

        forms = Host.userCenter(game);
        Host.menuRow(forms, MenuCellType.ModifyPassword);
        Host.showing(forms, GetCheckCodeForm.class);
        Host.type(forms, R.id.mosdk_et_account, "cat3");
        // Only the local number is typed, yet the code is stored under "1-5550100", the form
        // stored on the account, so the form puts the country code and a hyphen in front.
        Host.type(forms, R.id.mosdk_et_phone_number, "5550100");
        Host.click(forms, R.id.mosdk_send_phone_check_number_btn);
        Host.until(() -> AccountApi.codes.containsKey("1-5550100"));
        Host.type(forms, R.id.mosdk_et_phone_check_number, AccountApi.codes.get("1-5550100"));
        Host.click(forms, R.id.mosdk_id_join);
        newPassword(forms, "moved3");
        Host.until(() -> HWUtil.INSTANCE.digest("moved3").equals(cat.password));
        // The client's current user token must come to equal the server's token for the account,
        // which keeps the session in step after the change.
        Host.until(() -> cat.token.equals(IRABK.shared().getUser().getToken()));
    }
}
