package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.teldatia.shuduiab.irab.IRABK;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void gameAppInitsTheSdkAndGameActivityStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApp);
        IRABK sdk = IRABK.shared();
        assertNotNull(sdk.getPlugin("com.teldatia.shuduiab.irab.gamecore.Plugin"));
        assertNotNull(sdk.getPlugin("com.teldatia.shuduiab.irab.resourceloader.Plugin"));
        assertEquals("localhost", sdk.getmRequestHost());
        assertEquals(443, sdk.getmRequestPort());

        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertNotNull(activity);
    }
}
