/*
 * Checks that, with the server's init result forced to 1 and the small-game switch set to Y, a
 * login lands on the small-game page instead of the game. The test walks the game activity through
 * splash, object binding, init and login, and answers the Google sign-in screen. It then builds
 * the small-game activity the SDK started and checks the web page it loaded and its back key.
 * Finally it waits for the reported events and checks that the game never received OnLogin.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import com.teldatia.shuduiab.irab.R;
import com.teldatia.shuduiab.irab.gamecore.smallGame.SmallGameActivity;
import com.teldatia.shuduiab.irab.ui.QWActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import platform.ConfigApi;

@RunWith(RobolectricTestRunner.class)
public class SmallGameTest {

    @Test
    public void underControlALoginOpensTheSmallGameInsteadOfTheGame() throws Exception {
        Host.server().settings.overrides.setProperty("initResult", "1");
        Host.server().settings.overrides.setProperty("mosdk_game_control_small_game_enable", "Y");
        GameActivity game = Host.launch();
        game.WaitSplash("Splash");
        // Waits until the splash call has really been sent before binding the game object, so the
        // later bridge calls follow it in order.
        Host.until(() -> Host.sent().stream().anyMatch(s -> s.startsWith("Splash DoSplash")));
        game.doBindUObj("Game");
        Host.await("Game OnMsg OnInitSuccess");
        game.doLogin("");
        QWActivity forms = Host.nextForms();
        Host.answerScreen(forms, "stubs.google.SIGN_IN");

        // Builds the activity from the intent the host saw started, so it gets whatever extras the
        // SDK put into that intent.
        SmallGameActivity small = Robolectric.buildActivity(SmallGameActivity.class, Host.nextStarted(SmallGameActivity.class)).setup().get();
        WebView page = small.findViewById(R.id.mosdk_g_csg_lview);
        assertEquals("https://localhost/smallgame", shadowOf(page).getLastLoadedUrl());
        assertTrue(small.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        Host.until(() -> ConfigApi.dots.contains("small games"));
        assertTrue(ConfigApi.dots.contains("chushihua black"));
        // The small game stands in for the normal login result, so no OnLogin message may reach
        // the game.
        assertFalse(Host.sent().stream().anyMatch(s -> s.startsWith("Game OnMsg OnLogin")));
    }
}
