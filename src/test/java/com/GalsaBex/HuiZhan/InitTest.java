package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.ConfigApi;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initThroughThePlatformServerReachesTheGameSide() throws Exception {
        Host.server();
        GameActivity activity = Host.launch();
        activity.WaitSplash("Splash");
        Host.until(() -> Host.sent().contains("Splash DoSplash zero"));
        activity.doBindUObj("Game");
        assertEquals("Game OnMsg OnInitSuccess;{\"autoLogin\":true,\"slient\":false}", Host.await("Game OnMsg OnInit"));
        Host.until(() -> ConfigApi.dots.contains("first chushihua"));
    }
}
