/*
 * Starts the game and logs in as a first-start guest. It checks that OnLoginSuccess carries the
 * logged-in user's uid and token as JSON, and that do_other_call action 101 then answers "true".
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teldatia.shuduiab.irab.IRABK;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void firstStartLogsInAsGuest() throws Exception {
        GameActivity game = Host.startGame();
        String msg = Host.loginAsGuest(game);
        String uid = IRABK.shared().getUser().getID();
        assertEquals("Game OnMsg OnLoginSuccess;{\"uid\":\"" + uid + "\",\"token\":\"" + IRABK.shared().getUser().getToken() + "\"}", msg);
        assertEquals("true", game.do_other_call("{\"action\":101}"));
    }
}
