/*
 * Checks that a user who logs in through a Google account at first start can bind a name, password
 * and email from the user center. The bound record keeps the uid from that login, the Google id
 * stays on the user, and the game's guest query (action 101) then answers false.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;

import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.R;
import com.teldatia.shuduiab.irab.ptkj.ui.BindFrom;
import com.teldatia.shuduiab.irab.ptkj.ui.MenuCellType;
import com.teldatia.shuduiab.irab.ui.QWActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.AccountApi;

/** A Google account, logged in on first start, binds to an account with password and email from the user center. */
@RunWith(RobolectricTestRunner.class)
public class BindEmailTest {

    @Test
    public void googleAccountBindsByEmail() throws Exception {
        // This is set before startGame so that the login below resolves to the account keyed
        // "g51@google", which the assertion below checks.
        System.setProperty("stubs.google.account", "g51");
        GameActivity game = Host.startGame();
        Host.loginAsGuest(game);
        String uid = IRABK.shared().getUser().getID();
        assertEquals(AccountApi.accounts.get("g51@google").uid, uid);

        QWActivity forms = Host.userCenter(game);
        Host.menuRow(forms, MenuCellType.BindByEmail);
        Host.showing(forms, BindFrom.class);
        Host.type(forms, R.id.mosdk_et_user, "eve5");
        Host.type(forms, R.id.mosdk_et_pwd1, "secret5");
        Host.type(forms, R.id.mosdk_et_pwd2, "secret5");
        Host.type(forms, R.id.mosdk_et_email, "eve5@mail.example.com");
        Host.click(forms, R.id.mosdk_id_join);
        // The bind finishes asynchronously, so the test waits for the user's name to become eve5
        // before it reads the server record.
        Host.until(() -> "eve5".equals(IRABK.shared().getUser().getName()));
        assertEquals(uid + " eve5@mail.example.com", AccountApi.accounts.get("eve5").uid + " " + AccountApi.accounts.get("eve5").email);
        assertEquals("g51", IRABK.shared().getUser().getGoogleID());
        assertEquals("false", game.do_other_call("{\"action\":101}"));
    }
}
