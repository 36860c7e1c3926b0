package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.teldatia.shuduiab.irab.IRABK;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.ConfigApi;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void roleInfoAndEventsReachTheServerAndAppsFlyer() throws Exception {
        GameActivity activity = Host.startGame();
        activity.do_record_role_info("{\"action\":100,\"evtName\":\"level10\"}");
        // Role info before any login: stored, then its event goes out too.
        activity.do_record_role_info("{\"action\":99,\"serverId\":\"s7\",\"roleName\":\"Mira\",\"roleId\":\"r70\",\"evtName\":\"enter\"}");
        for (int action : new int[] {1, 2, 11, 12, 13}) activity.do_record_role_info("{\"action\":" + action + "}");
        activity.do_record_role_info("{\"action\":3,\"evtName\":\"nothing\"}");

        List<String> names = Arrays.asList("level10", "enter", "before", "after", "gameserver", "create", "novicetutorial");
        Host.until(() -> ConfigApi.dots.containsAll(names));
        for (String name : names) assertTrue(name, AppsFlyerLib.events.contains(name + " null"));
        assertEquals("s7 Mira r70", IRABK.shared().getmGameServer() + " " + IRABK.shared().getmGameRoleName() + " " + IRABK.shared().getmGameRoleId());

        // An action the bridge does not list sends nothing.
        activity.do_record_role_info("{\"action\":100,\"evtName\":\"last\"}");
        // Sending one more event and waiting for it gives any event from action 3 time to arrive
        // before the test checks that it is absent.
        Host.until(() -> ConfigApi.dots.contains("last"));
        assertTrue(!ConfigApi.dots.contains("nothing") && !AppsFlyerLib.events.contains("nothing null"));
    }
}
