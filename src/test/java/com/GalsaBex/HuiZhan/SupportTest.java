/*
 * Checks the support wiring: startup sets AIHelp's domain and app id, a recorded role plus a guest
 * login set its user config, and other-call actions 6 and 7 open entrances E001 and E002.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;

import com.teldatia.shuduiab.irab.IRABK;
import net.aihelp.init.AIHelpSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void helpCentreAndConversationOpenForTheUserAndRole() throws Exception {
        GameActivity game = Host.startGame();
        assertEquals("localhost huizhan_api_id", AIHelpSupport.domain + " " + AIHelpSupport.appId);
        // The expected user config takes serverId and userName from this JSON and userId from the
        // guest login that follows.
        game.do_record_role_info("{\"action\":99,\"serverId\":\"s7\",\"roleName\":\"Mira\",\"roleId\":\"r70\",\"evtName\":\"enter\"}");
        Host.loginAsGuest(game);
        String uid = IRABK.shared().getUser().getID();
        assertEquals("UserConfig{userId=" + uid + ", serverId=s7, userName=Mira}", String.valueOf(AIHelpSupport.userConfig));

        assertEquals("", game.do_other_call("{\"action\":6}"));
        Host.until(() -> "E001".equals(AIHelpSupport.lastEntranceId));
        game.do_other_call("{\"action\":7}");
        // Waiting for a non-null config keeps the next line from throwing NullPointerException.
        Host.until(() -> AIHelpSupport.lastApiConfig != null);
        assertEquals("E002", AIHelpSupport.lastApiConfig.entranceId);
    }
}
