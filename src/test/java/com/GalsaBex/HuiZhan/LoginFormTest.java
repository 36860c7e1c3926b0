package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.teldatia.shuduiab.irab.HWUtil;
import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.R;
import com.teldatia.shuduiab.irab.ptkj.ui.ChangeUserForm;
import com.teldatia.shuduiab.irab.ptkj.ui.GetCheckCodeForm;
import com.teldatia.shuduiab.irab.ptkj.ui.RegisterForm;
import com.teldatia.shuduiab.irab.ui.QWActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import platform.AccountApi;

/** The login form: its links, the password-visibility button, close, guest, the saved users list, and a rejected automatic login. */
@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

    @Test
    public void loginFormButtonsSavedUsersAndFailures() throws Exception {
        GameActivity game = Host.startGame();
        AccountApi.create("ann1").password = HWUtil.INSTANCE.digest("secret1");

        // No saved user: the entry form, its links to register and find the password, the password eye, close.
        QWActivity forms = Host.loginForm(game);
        ChangeUserForm form = (ChangeUserForm) forms.getForm();
        EditText pwd = form.findViewById(R.id.mosdk_et_pwd);
        Host.fill(form, R.id.mosdk_et_pwd_imge_pw_visibility);
        assertEquals(InputType.TYPE_CLASS_TEXT, pwd.getInputType());
        Host.fill(form, R.id.mosdk_et_pwd_imge_pw_visibility);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        Host.fill(form, R.id.mosdk_id_join);
        assertTrue(forms.getForm() instanceof RegisterForm);
        forms.getForm().onBackPressed();
        Host.fill(form, R.id.mosdk_id_find_password_btn);
        assertTrue(forms.getForm() instanceof GetCheckCodeForm);
        forms.getForm().onBackPressed();
        assertEquals(form, forms.getForm());
        Host.fill(form, R.id.hawai_form_right_close_button);
        assertEquals("Game OnMsg OnLoginFailed;cancel", Host.await("Game OnMsg OnLoginFailed"));
        // In landscape the form's other close button cancels alike.
        RuntimeEnvironment.setQualifiers("+land");
        int cancels = Host.sent().size();
        Host.fill(Host.loginForm(game).getForm(), R.id.haiwan_close_button);
        assertEquals("Game OnMsg OnLoginFailed;cancel", Host.sent().get(cancels));
        RuntimeEnvironment.setQualifiers("+port");

        // Guest button, then a password login added from the saved users panel's footer.
        Host.fill(Host.loginForm(game).getForm(), R.id.mosdk_id_guest);
        Host.await("Game OnMsg OnLoginSuccess");
        String guestUid = IRABK.shared().getUser().getID();
        IRABK.shared().logout(game);
        form = (ChangeUserForm) Host.loginForm(game).getForm();
        ListView users = form.findViewById(R.id.mosdk_login_form_logined_users_list_view);
        ListAdapter rows = users.getAdapter();
        rows.getView(1, null, users).findViewById(R.id.mosdk_login_form_logged_users_listview_footer_btn).performClick();
        Host.fill(form, R.id.mosdk_et_user, "ann1", R.id.mosdk_et_pwd, "secret1", R.id.mosdk_id_login);
        String ann = AccountApi.accounts.get("ann1").uid;
        Host.until(() -> IRABK.shared().userHasLogged() && ann.equals(IRABK.shared().getUser().getID()));

        // The saved users list: the last user first; pick the guest, delete it, and log in the one left by token.
        IRABK.shared().logout(game);
        form = (ChangeUserForm) Host.loginForm(game).getForm();
        TextView shown = form.findViewById(R.id.mosdk_login_form_logined_user_item_account_textview);
        assertEquals("ann1id:JK" + ann, shown.getText().toString());
        Host.fill(form, R.id.mosdk_login_form_logined_user_show_users_list_imageview);
        users = form.findViewById(R.id.mosdk_login_form_logined_users_list_view);
        rows = users.getAdapter();
        assertEquals(2 + 1, rows.getCount());
        android.view.View row = rows.getView(1, null, users);
        assertEquals("Guestid:JK" + guestUid, ((TextView) row.findViewById(R.id.mosdk_login_form_logged_users_listview_cell_textview)).getText().toString());
        row.findViewById(R.id.mosdk_login_form_logged_users_listview_cell_textview).performClick();
        assertEquals("Guestid:JK" + guestUid, shown.getText().toString());
        rows.getView(0, null, users).findViewById(R.id.mosdk_login_form_logged_users_listview_cell_delete_user).performClick();
        assertEquals(1 + 1, rows.getCount());
        assertEquals("ann1id:JK" + ann, shown.getText().toString());
        int before = Host.sent().size();
        Host.fill(form, R.id.mosdk_id_login);
        Host.until(() -> Host.sent().size() > before);
        assertEquals("Game OnMsg OnLoginSuccess;{\"uid\":\"" + ann + "\",\"token\":\"" + AccountApi.accounts.get("ann1").token + "\"}",
                Host.sent().get(before));

        // A token the server no longer takes: the automatic login shows the form with the name, then times out.
        IRABK.shared().logout(game);
        AccountApi.accounts.get("ann1").token = "expired";
        game.doLogin("");
        QWActivity auto = Host.nextForms();
        Host.until(() -> auto.getForm() instanceof ChangeUserForm);
        assertEquals("ann1", ((EditText) auto.getForm().findViewById(R.id.mosdk_et_user)).getText().toString());
        // Its saved users list still deletes a row, though no saved user is the form's own.
        users = auto.getForm().findViewById(R.id.mosdk_login_form_logined_users_list_view);
        users.getAdapter().getView(0, null, users).findViewById(R.id.mosdk_login_form_logged_users_listview_cell_delete_user).performClick();
        assertEquals(0 + 1, users.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Host.await("Game OnMsg OnLoginFailed").startsWith("Game OnMsg OnLoginFailed;failed+"));
        assertTrue(auto.isFinishing());
    }
}
