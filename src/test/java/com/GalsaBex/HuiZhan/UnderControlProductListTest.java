/*
 * With the server's init result forced to 1, the test logs in through the payment helpers. It
 * checks that the product list sent to the game starts with gem60 at $0.99 and includes gem6480,
 * and that the SDK never requested /platform/config/b.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnderControlProductListTest {

    @Test
    public void underControlTheProductListComesFromTheAsset() throws Exception {
        Host.server().settings.overrides.setProperty("initResult", "1");
        GameActivity activity = Pay.start();
        Pay.login(activity);
        String msg = Pay.products(activity);
        assertTrue(msg, msg.startsWith("Game OnMsg OnGetProductList;[{\"price\":\"$0.99\",\"productId\":\"com.galsabex.huizhan.gem60\""));
        assertTrue(msg.contains("com.galsabex.huizhan.gem6480"));
        assertFalse(Host.server().requests.contains("/platform/config/b"));
    }
}
