/*
 * Launches and binds the game without calling Host.server(), and expects the init message the game
 * object gets to read OnInitFailed with the text "Sync failed!".
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {

    @Test
    public void withNoServerInitFailsAndTheGameSideIsTold() {
        GameActivity activity = Host.launch();
        activity.WaitSplash("Splash");
        Host.await("Splash DoSplash");
        activity.doBindUObj("Game");
        assertEquals("Game OnMsg OnInitFailed;Sync failed!", Host.await("Game OnMsg OnInit"));
    }
}
