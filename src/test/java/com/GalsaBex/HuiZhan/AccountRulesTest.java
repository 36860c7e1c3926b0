package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.teldatia.shuduiab.irab.HWUtil;
import com.teldatia.shuduiab.irab.LTUser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the account screens rest on: name suffixes, the display name split on "[", the form checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void nameSuffixesTellTheAccountKind() {
        LTUser guest = new LTUser("1", "android:abc@yk", "t");
        assertTrue(guest.isGuestAccount());
        assertEquals("android:abc", guest.getDevice());
        LTUser google = new LTUser("2", "g42@google", "t");
        assertTrue(google.isGoogleAccount());
        assertEquals("g42", google.getGoogleID());
        LTUser facebook = new LTUser("3", "f7@facebook", "t");
        assertEquals("f7", facebook.getFacebookID());
        assertFalse(new LTUser("4", "bob1", "t").isGuestAccount());
    }

    @Test
    public void displayNameCarriesTheIdInBrackets() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("Guest[1]", HWUtil.INSTANCE.getDisplayName(c, new LTUser("1", "dev@yk", "t")));
        assertEquals("bob1[4]", HWUtil.INSTANCE.getDisplayName(c, new LTUser("4", "bob1", "t")));
    }

    @Test
    public void formChecks() {
        assertTrue(HWUtil.INSTANCE.validUser("bob1"));
        assertFalse(HWUtil.INSTANCE.validUser("bob-1"));
        assertTrue(HWUtil.INSTANCE.validPassword(HWUtil.INSTANCE.digest("x")));
        assertFalse(HWUtil.INSTANCE.validPassword("secret1"));
        assertTrue(HWUtil.INSTANCE.validEmail("a.b@mail.example.com"));
        assertFalse(HWUtil.INSTANCE.validEmail("a@b"));
    }
}
