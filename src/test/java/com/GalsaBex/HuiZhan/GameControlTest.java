/*
 * Drives the game through init and login while the platform server's initResult is "1",
 * third-party purchases are enabled and a listener is set on IRABK. The login's result goes to
 * that listener with status 0, and no OnLogin message reaches the game side. A purchase then
 * reaches the server's /platform/a/d request. Once the listener is cleared and the user logged
 * out, a login through the form reports OnLoginSuccess to the game side again.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teldatia.shuduiab.irab.BKProduct;
import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameControlTest {

    @Test
    public void underControlWithoutSmallGameTheLoginGoesToTheGamesListenerAndPurchasesArePlain() throws Exception {
        Host.server().settings.overrides.setProperty("initResult", "1");
        // Without control this would send a purchase to the third-party payment flow.
        Host.server().settings.overrides.setProperty("mosdk_gppackage_tpt_enable", "Y");
        GameActivity game = Host.launch();
        game.WaitSplash("Splash");
        Host.until(() -> Host.sent().contains("Splash DoSplash slient"));
        game.doBindUObj("Game");
        Host.await("Game OnMsg OnInitSuccess");
        List<String> entered = new ArrayList<>();
        // The listener records "uid status", so the assertion below can compare it against the
        // logged-in user.
        IRABK.shared().setmGameCoreListener((user, status) -> entered.add(user.getID() + " " + status));

        game.do_record_role_info("{\"action\":99,\"serverId\":\"s7\",\"roleName\":\"Mira\",\"roleId\":\"r70\",\"evtName\":\"enter\"}");
        game.doLogin("");
        // The sign-in screen gets its own intent back, which leads on to the guest login, as in
        // Host.loginAsGuest.
        Host.answerScreen(Host.nextForms(), "stubs.google.SIGN_IN");
        Host.until(() -> !entered.isEmpty());
        assertEquals(IRABK.shared().getUser().getID() + " 0", entered.get(0));
        assertFalse(Host.sent().stream().anyMatch(s -> s.startsWith("Game OnMsg OnLogin")));

        BKProduct gems = new BKProduct("gems_100", "inapp", "en", "Gems", "100 gems", "$0.99", "USD", "$", 990000L, "1");
        platform.PlatformServer server = Host.server();
        IRABK.shared().purchaseProduct(game, gems, new HashMap<>());
        // Waiting on the server's request log shows that the purchase went through the platform
        // server.
        Host.until(() -> server.requests.contains("/platform/a/d"));

        // A later login with no listener now is the game's own: it succeeds.
        IRABK.shared().setmGameCoreListener(null);
        IRABK.shared().logout(game);
        // Only the login button's id is passed, so fill types nothing and just clicks it.
        Host.fill(Host.loginForm(game).getForm(), R.id.mosdk_id_login);
        Host.await("Game OnMsg OnLoginSuccess");
    }
}
