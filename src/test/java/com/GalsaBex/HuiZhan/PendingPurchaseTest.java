/*
 * Places a paid but unfinished store purchase, for an order the fake server already holds, before
 * the app starts. It then checks that logging in and recording a role lead the app to mark that
 * order completed on the server.
 */
package com.GalsaBex.HuiZhan;

import com.android.billingclient.api.TestPlay;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.PayApi;

@RunWith(RobolectricTestRunner.class)
public class PendingPurchaseTest {

    @Test
    public void aPurchasePaidBeforeTheSessionIsCompletedOnTheServer() throws Exception {
        PayApi.Order order = new PayApi.Order("HZ-held", "u100", "com.galsabex.huizhan.gem300", "gp", "S1", "Hero");
        PayApi.orders.put(order.id, order);
        TestPlay.hold(order.id, order.product);
        GameActivity activity = Pay.start();
        // The store's purchases are queried again once the game has set its role.
        Pay.login(activity);
        Pay.role(activity);
        Host.until(() -> order.completed);
    }
}
