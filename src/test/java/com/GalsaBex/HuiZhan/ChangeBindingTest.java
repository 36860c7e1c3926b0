package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.teldatia.shuduiab.irab.HWUtil;
import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.R;
import com.teldatia.shuduiab.irab.ptkj.ui.GetChangeCodeForm;
import com.teldatia.shuduiab.irab.ptkj.ui.GetChangeSureForm;
import com.teldatia.shuduiab.irab.ptkj.ui.MenuCellType;
import com.teldatia.shuduiab.irab.ptkj.ui.ModifyChangeFrom;
import com.teldatia.shuduiab.irab.ui.QWActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.AccountApi;

/** The bound phone and then the bound email changed from the user center, each proved by a code to the old one. */
@RunWith(RobolectricTestRunner.class)
public class ChangeBindingTest {

    /** Asks for a code on the form shown, and types it in when the server has sent it to the given address. */
    private static void code(QWActivity forms, String to) {
        Host.click(forms, R.id.mosdk_send_phone_check_number_btn);
        Host.until(() -> AccountApi.codes.containsKey(to));
        Host.type(forms, R.id.mosdk_et_phone_check_number, AccountApi.codes.get(to));
        Host.click(forms, R.id.mosdk_id_join);
    }

    @Test
    public void changePhoneThenEmail() throws Exception {
        GameActivity game = Host.startGame();
        AccountApi.Account dan = AccountApi.create("dan4");
        dan.password = HWUtil.INSTANCE.digest("secret4");
        dan.email = "dan4@mail.example.com";
        dan.phone = "1-5550101";
        Host.loginWithPassword(game, "dan4", "secret4");

        QWActivity forms = Host.userCenter(game);
        Host.menuRow(forms, MenuCellType.ChangeByPhone);
        Host.showing(forms, GetChangeCodeForm.class);
        Host.type(forms, R.id.mosdk_et_account, "dan4");
        Host.type(forms, R.id.mosdk_et_phone_number, "5550101");
        code(forms, "1-5550101");
        Host.showing(forms, GetChangeSureForm.class);
        Host.type(forms, R.id.mosdk_et_phone_number, "5550199");
        android.view.View send = forms.getForm().findViewById(R.id.mosdk_send_phone_check_number_btn);
        code(forms, "1-5550199");
        // The send button waits out its countdown, so no second tap adds ticks or sends again; the closed form takes no more ticks.
        assertFalse(send.isEnabled());
        Host.until(() -> "1-5550199".equals(dan.phone));
        Host.until(forms::isFinishing);
        assertFalse(IRABK.shared().slotMessage("slot.appin.timer1", null));

        forms = Host.userCenter(game);
        Host.menuRow(forms, MenuCellType.ChangeByEmail);
        Host.showing(forms, GetChangeCodeForm.class);
        Host.type(forms, R.id.mosdk_et_account, "dan4");
        Host.type(forms, R.id.mosdk_et_email, "dan4@mail.example.com");
        code(forms, "dan4@mail.example.com");
        Host.showing(forms, ModifyChangeFrom.class);
        Host.type(forms, R.id.mosdk_pw_account, "dan@new.example.com");
        Host.type(forms, R.id.mosdk_pw_account_repeat, "dan@new.example.com");
        Host.click(forms, R.id.mosdk_reset_password_btn);
        Host.until(() -> "dan@new.example.com".equals(dan.email));
        assertEquals("1-5550199", dan.phone);
    }
}
