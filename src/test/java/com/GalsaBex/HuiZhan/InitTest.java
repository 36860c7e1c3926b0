/*
 * Checks the whole init path with the platform server running and the app's meta-data removed.
 * Launch, splash and binding the game object must give the exact OnInitSuccess payload, and the
 * server's ConfigApi must record the "first chushihua" dot.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import platform.ConfigApi;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initThroughThePlatformServerReachesTheGameSide() throws Exception {
        Host.server();
        // An app that declares no meta-data starts the sync at its main activity too.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = null;
        GameActivity activity = Host.launch();
        activity.WaitSplash("Splash");
        Host.until(() -> Host.sent().contains("Splash DoSplash zero"));
        activity.doBindUObj("Game");
        assertEquals("Game OnMsg OnInitSuccess;{\"autoLogin\":true,\"slient\":false}", Host.await("Game OnMsg OnInit"));
        // The dot may arrive after OnInitSuccess, so the test waits for it instead of checking at
        // once.
        Host.until(() -> ConfigApi.dots.contains("first chushihua"));
    }
}
