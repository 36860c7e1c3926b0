/*
 * Runs under a Korean locale and checks bridge calls that need no login. The language query
 * (action 8) answers ko-KR before any setup and keeps that value after the system language changes
 * to French. The back key sends OnExit to the bound game object, and an unknown action or non-JSON
 * input returns an empty string.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import android.view.KeyEvent;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko")
public class BridgeTest {

    @Test
    public void languageLocaleBackKeyAndUnlistedCalls() throws Exception {
        Host.server();
        GameActivity game = Host.launch();
        // Nothing set up yet: the system's language, mapped to the SDK's code.
        assertEquals("ko-KR", game.do_other_call("{\"action\":8}"));
        game.WaitSplash("Splash");
        Host.until(() -> Host.sent().contains("Splash DoSplash zero"));
        // Binding the Game object lets OnInitSuccess, and later OnExit, reach the game side under
        // that name.
        game.doBindUObj("Game");
        Host.await("Game OnMsg OnInitSuccess");

        // The system language changes: the locale follows, the set-up language stays.
        Locale.setDefault(new Locale("fr", "FR"));
        game.onConfigurationChanged(new Configuration(game.getResources().getConfiguration()));
        // After the activity handles the configuration change, the default is expected to be plain
        // French, with no country part.
        assertEquals(Locale.FRENCH, Locale.getDefault());
        assertEquals("ko-KR", game.do_other_call("{\"action\":8}"));

        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Game OnMsg OnExit;exit", Host.await("Game OnMsg OnExit"));

        assertEquals("", game.do_other_call("{\"action\":42}"));
        assertEquals("", game.do_other_call("not json"));
    }
}
