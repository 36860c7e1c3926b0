/*
 * Walks one product through the Play purchase path. The purchase is refused before a role is set,
 * ordered but left unpaid while the store takes no payment, then paid, completed on the server and
 * consumed. It also checks that a product only the server sells fails without blocking later
 * purchases, and that an awkward role name and base64 padding survive the request data.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.TestPlay;
import com.facebook.appevents.AppEventsLogger;
import com.teldatia.shuduiab.irab.HWUtil;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.PayApi;

@RunWith(RobolectricTestRunner.class)
public class PlayPurchaseTest {
    private static final String GEM60 = "com.galsabex.huizhan.gem60";

    @Test
    public void playPurchaseIsOrderedUnpaidUntilPaidThenCompletedAndConsumed() throws Exception {
        GameActivity activity = Pay.start();
        String user = Pay.login(activity);
        Pay.products(activity);
        // No game server and role yet.
        assertEquals("Game OnMsg OnPayResult;failed+伺服id，角色名未设置", Pay.buy(activity, GEM60));

        Pay.role(activity);
        int orders = PayApi.orders.size();
        // The server order is created even though the store took no payment: the count grows by
        // one and no order is completed.
        assertEquals("Game OnMsg OnPayResult;failed+3|no store on this machine: not paid", Pay.buy(activity, GEM60));
        assertEquals(orders + 1, PayApi.orders.size());
        assertTrue(PayApi.orders.values().stream().noneMatch(o -> o.completed));

        // From here on the fake store accepts payment, so the next buy succeeds.
        TestPlay.pay();
        assertEquals("Game OnMsg OnPayResult;success", Pay.buy(activity, GEM60));
        // Exactly one completed order matches this product, this user, server "S1" and role
        // "Hero", the values set by Pay.role.
        assertEquals(1, PayApi.orders.values().stream().filter(o -> o.completed && o.product.equals(GEM60)
                && o.userId.equals(user) && o.server.equals("S1") && o.role.equals("Hero")).count());
        // An empty held list means the purchase was consumed in the store after the server
        // completed it.
        Host.until(() -> TestPlay.held().isEmpty());
        // The billing-end event reaches Facebook's app events as a purchase.
        assertTrue(AppEventsLogger.events.toString(), AppEventsLogger.events.stream().anyMatch(e -> e.startsWith("purchase ")));

        // A product the server sells and Play lacks fails, and leaves later purchases free.
        Host.server().settings.overrides.setProperty("products", "com.galsabex.huizhan.gem99");
        Host.server().settings.overrides.setProperty("product.com.galsabex.huizhan.gem99", "99 Gems|x|1.49|USD|$|1490000");
        assertTrue(Pay.products(activity).contains("gem99"));
        assertEquals("Game OnMsg OnPayResult;failed+Invalid product id", Pay.buy(activity, "com.galsabex.huizhan.gem99"));
        // Clearing the overrides brings back the server's default list, which no longer offers
        // gem99.
        Host.server().settings.overrides.clear();
        assertFalse(Pay.products(activity).contains("gem99"));
        assertEquals("Game OnMsg OnPayResult;success", Pay.buy(activity, GEM60));

        // A role name with spaces and '&' reaches the order whole, and a base64 value keeps its
        // '=' padding in the request data (as the purchase's signature is sent on completion).
        activity.do_record_role_info("{\"action\":99,\"serverId\":\"S1\",\"roleName\":\"Hero & Co\",\"roleId\":\"R1\",\"evtName\":\"enter\"}");
        assertEquals("Game OnMsg OnPayResult;success", Pay.buy(activity, GEM60));
        List<String> roles = PayApi.orders.values().stream().map(o -> o.role).collect(Collectors.toList());
        assertTrue(roles.toString(), roles.contains("Hero & Co"));
        // The value must keep both '=' padding characters, which splitting the pair on every '='
        // would lose.
        assertEquals("c2lnbg==", HWUtil.INSTANCE.getMapParam("gp_order=GPA.1&gp_sign=c2lnbg==").get("gp_sign"));
    }
}
