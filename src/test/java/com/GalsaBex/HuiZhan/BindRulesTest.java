package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teldatia.shuduiab.irab.HWUtil;
import com.teldatia.shuduiab.irab.LTUser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules under bind and the code forms: who may still bind, the server error-code message, the password length. */
@RunWith(RobolectricTestRunner.class)
public class BindRulesTest {

    @Test
    public void onlyAnUnboundGuestOrThirdPartyAccountMayBind() {
        LTUser guest = new LTUser("1", "dev@yk", "t", "dev", true, "", "", 0);
        assertTrue(guest.isThirdAccount());
        assertFalse(guest.isThirdAccountBounded());
        // what a bind stores: the new name with the third-party ids the server returns
        LTUser bound = new LTUser("1", "ann7", "t", "", false, "", "g9", 0);
        assertTrue(bound.isThirdAccountBounded());
        assertTrue(bound.isGoogleAccount());
        assertFalse(bound.isGuestAccount());
    }

    @Test
    public void serverErrorCodesAndPasswordLength() {
        assertEquals("The server could not complete the request. Please try again later.",
                HWUtil.INSTANCE.getLocalizedMessageWithErrorCode(RuntimeEnvironment.getApplication(), 1009));
        assertFalse(HWUtil.INSTANCE.validPasswordLevel("12345"));
        assertTrue(HWUtil.INSTANCE.validPasswordLevel("123456"));
    }
}
