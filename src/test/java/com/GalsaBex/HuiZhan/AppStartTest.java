package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.ptkj.RTPermissionManager;
import org.robolectric.shadows.ShadowActivity;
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

        // A permission not granted yet is asked for at run time, under its own code; a granted one is not asked again.
        RTPermissionManager permissions = new RTPermissionManager();
        permissions.requestPermission(RTPermissionManager.PERMISSION_CAMERA, activity);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(104, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RTPermissionManager.PERMISSION_CAMERA);
        permissions.requestPermission(RTPermissionManager.PERMISSION_CAMERA, activity);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }
}
