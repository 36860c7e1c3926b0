/*
 * Drives the SDK's user center through the game bridge's other-call entry points and checks what
 * each menu row does. A guest login and a role report with action 1 show the float window, and
 * action 3 then opens the menu form. Rows 1 to 5 each open a form, and going back returns to the
 * same menu object. Rows 6 and 7 each make one AIHelp call, and row 9 finishes the forms activity.
 * doLogout hides the float window and reopens the menu, whose row 8 leads to a login as a prepared
 * password account.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.teldatia.shuduiab.irab.HWUtil;
import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.R;
import com.teldatia.shuduiab.irab.floatwindow.view.FloatLayout;
import com.teldatia.shuduiab.irab.ptkj.ui.BindFrom;
import com.teldatia.shuduiab.irab.ptkj.ui.ChangeUserForm;
import com.teldatia.shuduiab.irab.ptkj.ui.GetChangeCodeForm;
import com.teldatia.shuduiab.irab.ptkj.ui.GetCheckCodeForm;
import com.teldatia.shuduiab.irab.ptkj.ui.MenuForm;
import com.teldatia.shuduiab.irab.ptkj.ui.MenuItemDecoration;
import com.teldatia.shuduiab.irab.ui.QWActivity;
import net.aihelp.init.AIHelpSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import platform.AccountApi;

/** The user center from the game's calls: each menu entry opens its form or job; doLogout hides the float window; switch user. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /** The menu's row at a position, laid out as a tall screen would show it. */
    private static View row(RecyclerView list, int position) {
        // Lays the list out at 800 by 8000 pixels so all ten rows are bound, since
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean floatShown(GameActivity game) {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        // The float window is a FloatLayout added through the window manager, so finding one among
        // the shadow's views means it is on screen.
        return wm.getViews().stream().anyMatch(v -> v instanceof FloatLayout);
    }

    @Test
    public void userCenterEntriesLogoutAndSwitchUser() throws Exception {
        // Grants the overlay permission in Robolectric so the SDK can add its float window.
        ShadowSettings.setCanDrawOverlays(true);
        GameActivity game = Host.startGame();
        Host.loginAsGuest(game);
        String guest = IRABK.shared().getUser().getID();
        // Prepares a second platform account whose stored password is HWUtil's digest of secret1,
        // for the change-user login at the end.
        AccountApi.create("cal1").password = HWUtil.INSTANCE.digest("secret1");
        game.do_other_call("{\"action\":1,\"serverId\":\"s1\",\"roleId\":\"r1\"}");
        assertTrue(floatShown(game));

        game.do_other_call("{\"action\":3}");
        QWActivity forms = Host.nextForms();
        MenuForm menu = (MenuForm) forms.getForm();
        RecyclerView list = menu.findViewById(R.id.haiwan_menu_recyclerView);
        assertTrue(list.getItemDecorationAt(0) instanceof MenuItemDecoration);
        assertEquals(10, list.getAdapter().getItemCount());
        // Row 0 is the account header: the greeting plus the guest id prefixed with JK, so id 123
        // would read "Welcome, Guest\nid:JK123".
        assertEquals("Welcome, Guest\nid:JK" + guest, ((TextView) row(list, 0).findViewById(R.id.haiwan_cell_user_account_textview)).getText().toString());
        // These are the expected form classes for rows 1 to 5. Slot 0 stays null because row 0 is
        // the header, and rows 2 and 3, like rows 4 and 5, share a class.
        Class<?>[] opens = {null, GetCheckCodeForm.class, BindFrom.class, BindFrom.class, GetChangeCodeForm.class, GetChangeCodeForm.class};
        for (int i = 1; i < opens.length; i++) {
            row(list, i).performClick();
            assertTrue("row " + i, opens[i].isInstance(forms.getForm()));
            // Going back must return to the very same MenuForm object, not a rebuilt one, or the
            // later row clicks would act on a stale list.
            forms.back();
            assertSame(menu, forms.getForm());
        }
        int helps = AIHelpSupport.calls.size();
        row(list, 6).performClick(); // customer service: the AIHelp conversation
        row(list, 7).performClick(); // FAQ
        // Each of the two help rows must add exactly one AIHelp call.
        assertEquals(helps + 2, AIHelpSupport.calls.size());
        row(list, 9).performClick(); // close
        assertTrue(forms.isFinishing());

        // doLogout opens the user center again and takes the float window away; its change-user row switches the account.
        game.doLogout("");
        assertTrue(!floatShown(game));
        forms = Host.nextForms();
        list = forms.getForm().findViewById(R.id.haiwan_menu_recyclerView);
        row(list, 8).performClick();
        ChangeUserForm form = (ChangeUserForm) forms.getForm();
        // Opens the list of logged users, clicks the footer button of the entry at position 1,
        // then fills in cal1 and secret1 and presses login.
        form.findViewById(R.id.mosdk_login_form_logined_user_show_users_list_imageview).performClick();
        android.widget.ListView users = form.findViewById(R.id.mosdk_login_form_logined_users_list_view);
        users.getAdapter().getView(1, null, users).findViewById(R.id.mosdk_login_form_logged_users_listview_footer_btn).performClick();
        Host.fill(form, R.id.mosdk_et_user, "cal1", R.id.mosdk_et_pwd, "secret1", R.id.mosdk_id_login);
        String cal = AccountApi.accounts.get("cal1").uid;
        // Waits for the current user to become cal1's uid. The await prefix includes that uid, so
        // the guest's earlier login message cannot match.
        Host.until(() -> cal.equals(IRABK.shared().getUser().getID()));
        assertEquals("Game OnMsg OnLoginSuccess;{\"uid\":\"" + cal + "\",\"token\":\"" + AccountApi.accounts.get("cal1").token + "\"}",
                Host.await("Game OnMsg OnLoginSuccess;{\"uid\":\"" + cal));
    }
}
