/*
 * Walks a guest through binding by phone. The device id (action 100) and guest query (action 101)
 * are checked first, and a bind delegate collects the outcome. The bind form is then filled, given
 * a picked country code and sent a verification code. It is refused once with a wrong code and
 * accepted with the right one. The bound user keeps the guest's id, and the server record stores
 * the phone as country code, dash, number and the password as its digest. A further bind from the
 * user center is refused with a toast.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ListView;
import com.teldatia.shuduiab.irab.HWUtil;
import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.LTUser;
import com.teldatia.shuduiab.irab.NHWAccountBindDelegate;
import com.teldatia.shuduiab.irab.R;
import com.teldatia.shuduiab.irab.ZRError;
import com.teldatia.shuduiab.irab.ptkj.ui.BindFrom;
import com.teldatia.shuduiab.irab.ptkj.ui.MenuCellType;
import com.teldatia.shuduiab.irab.ui.QWActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import platform.AccountApi;

/** A guest binds to an account with password and phone from the user center; device id and guest query around it; a bound account can't bind again. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

    @Test
    public void guestBindsByPhoneWithAPickedCountryCode() throws Exception {
        GameActivity game = Host.startGame();
        Host.loginAsGuest(game);
        LTUser guest = IRABK.shared().getUser();
        assertEquals(guest.getDevice(), game.do_other_call("{\"action\":100}"));
        assertEquals("true", game.do_other_call("{\"action\":101}"));
        List<Object> results = new ArrayList<>();
        // The delegate records the bound LTUser on success or the error code on failure, so the
        // wait below ends on either outcome, and the cast of the first result assumes success.
        IRABK.shared().setBindDelegate(new NHWAccountBindDelegate() {
            public void bindSuccess(LTUser aUser) { results.add(aUser); }
            public void bindFailure(ZRError aError) { results.add(aError.getCode()); }
        });

        QWActivity forms = Host.userCenter(game);
        Host.menuRow(forms, MenuCellType.BindByPhone);
        Host.showing(forms, BindFrom.class);
        Host.type(forms, R.id.mosdk_et_user, "ann7");
        Host.type(forms, R.id.mosdk_et_pwd1, "secret7");
        Host.type(forms, R.id.mosdk_et_pwd2, "secret7");
        Host.type(forms, R.id.mosdk_et_phone_number, "15112345678");
        Host.click(forms, R.id.mosdk_bind_form_phone_code_btn);
        // The picker starts with United States checked; clicking position 10 picks the entry whose
        // code gives the phone key 49-15112345678 that the code request is awaited under.
        ListView codes = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        assertEquals("United States(+1)", codes.getAdapter().getItem(codes.getCheckedItemPosition()));
        codes.performItemClick(codes, 10, 10);
        Host.click(forms, R.id.mosdk_send_phone_check_number_btn);
        Host.until(() -> AccountApi.codes.containsKey("49-15112345678"));

        // With a wrong code, the server's error shows as the generic server-error toast and the
        // form stays open, so the right code can be typed into the same field.
        Host.type(forms, R.id.mosdk_et_phone_check_number, "wrong");
        Host.click(forms, R.id.mosdk_id_join);
        Host.until(() -> "The server could not complete the request. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        Host.type(forms, R.id.mosdk_et_phone_check_number, AccountApi.codes.get("49-15112345678"));
        Host.click(forms, R.id.mosdk_id_join);
        Host.until(() -> !results.isEmpty());

        LTUser bound = (LTUser) results.get(0);
        assertEquals(guest.getID() + " ann7", bound.getID() + " " + bound.getName());
        assertEquals("false", game.do_other_call("{\"action\":101}"));
        AccountApi.Account account = AccountApi.accounts.get("ann7");
        // The server record holds the digest of secret7, not the typed text, so the expected value
        // is built with the same digest.
        assertEquals(guest.getID() + " 49-15112345678 " + HWUtil.INSTANCE.digest("secret7"), account.uid + " " + account.phone + " " + account.password);
        // bound now, so the user center refuses another bind
        Host.menuRow(Host.userCenter(game), MenuCellType.BindByEmail);
        assertEquals("This account cannot be bound.", ShadowToast.getTextOfLatestToast());
    }
}
