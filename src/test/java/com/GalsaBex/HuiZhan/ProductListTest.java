/*
 * Checks the product list the game side receives. Without a user the request fails, and both the
 * plain list and the discount list report the failure. With a user, the list is the server's
 * product list matched against the store: order, price, currency and amount are kept, and any
 * product the store lacks is dropped.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    @Test
    public void productListComesFromTheServerMatchedWithPlay() throws Exception {
        GameActivity activity = Pay.start();
        // Without a user the server list is not asked for.
        assertEquals("Game OnMsg OnGetProductList;failed+RP: failed - args.", Pay.products(activity));
        // (the plain and the discount list both report it)
        Host.until(() -> Host.sent().stream().filter(s -> s.endsWith("failed+RP: failed - args.")).count() == 2);

        Pay.login(activity);
        // A product the server sells but Play lacks is left out.
        String all = Host.server().settings.get("products");
        Host.server().settings.overrides.setProperty("products", all + ",com.galsabex.huizhan.gem99");
        Host.server().settings.overrides.setProperty("product.com.galsabex.huizhan.gem99", "99 Gems|x|1.49|USD|$|1490000");
        String msg = Pay.products(activity);
        // The message has a fixed prefix up to ';', followed by a JSON array.
        assertEquals("Game OnMsg OnGetProductList;", msg.substring(0, msg.indexOf(';') + 1));
        JSONArray list = new JSONArray(msg.substring(msg.indexOf(';') + 1));
        // Six products remain, and the gem99 entry added to the server list is not among them.
        assertEquals(6, list.length());
        JSONObject first = list.getJSONObject(0);
        assertEquals("com.galsabex.huizhan.gem60", first.getString("productId"));
        assertEquals("$0.99", first.getString("price"));
        assertEquals("USD", first.getString("cryCode"));
        // The amount is in millionths of the currency unit: $0.99 gives 990000, just as 1.49 is
        // written 1490000 in the override.
        assertEquals(990000, first.getLong("amount"));
        assertEquals("com.galsabex.huizhan.gem6480", list.getJSONObject(5).getString("productId"));
        assertFalse(msg.contains("gem99\""));
    }
}
