/*
 * With the server set to supply a purchase record, checks how purchases are routed. The first buy,
 * with nothing on record, goes to Play. The next opens a pay-style screen showing a discounted
 * price. Two styles are exercised: an in-app web page, and an external pay app whose result intent
 * completes the order. Finally, a product's payment list is shown as a form that draws on the
 * server.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;
import com.android.billingclient.api.TestPlay;
import com.teldatia.shuduiab.irab.BKProduct;
import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.R;
import com.teldatia.shuduiab.irab.ui.QWActivity;
import com.teldatia.shuduiab.irab.wyzf.DLSelectStyleActivity;
import com.teldatia.shuduiab.irab.wyzf.WlActivity;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import platform.PayApi;

@RunWith(RobolectricTestRunner.class)
public class RecordAndWebPayTest {
    private static final String GEM60 = "com.galsabex.huizhan.gem60";

    @Test
    public void theRecordChoosesPlayFirstThenWebPaymentWhichTheExternalPayAppCompletes() throws Exception {
        Host.server().settings.overrides.setProperty("mosdk_platform_should_get_pt_record_from_server", "Y");
        GameActivity activity = Pay.start();
        String user = Pay.login(activity);
        Pay.products(activity);
        Pay.role(activity);
        TestPlay.pay();
        // No purchase on record: the server says so and the purchase goes to Play.
        assertEquals("Game OnMsg OnPayResult;success", Pay.buy(activity, GEM60));
        // The qualification check is requested exactly once for this purchase.
        assertEquals(1, Host.server().requests.stream().filter("/platform/config/checkUserQualification"::equals).count());

        // With one on record: web payment, the pay styles with the discount.
        activity.goumaiItem("{\"productId\":\"" + GEM60 + "\",\"serverId\":\"S1\",\"roleId\":\"R1\"}");
        // This buy returns no result at once; instead it starts the style-selection activity,
        // which is built here from the intent that started it.
        DLSelectStyleActivity styles = next(DLSelectStyleActivity.class);
        assertEquals("Original price: 0.99", ((TextView) styles.findViewById(R.id.mosdk_select_pt_origin_pri_label)).getText().toString());
        assertTrue(((TextView) styles.findViewById(R.id.mosdk_select_pt_dicount_pri_label)).getText().toString().endsWith("0.79"));
        GridView grid = styles.findViewById(R.id.mosdk_select_pt_gridview);
        // There are three pay styles; cell 0 is the web page and cell 1 is the external app.
        assertEquals(3, grid.getAdapter().getCount());

        // "h": the payment page in the app, from the server.
        click(grid, 0);
        WlActivity page = next(WlActivity.class);
        // The web page gets the channel and the logged-in user's id as intent extras.
        assertEquals("stripeweb", page.getIntent().getStringExtra("channel"));
        assertEquals(user, page.getIntent().getStringExtra("userId"));

        // "b": the external pay app; once installed, an order for it, and its paid result completes it.
        click(grid, 1);
        PackageInfo app = new PackageInfo();
        app.packageName = "com.galsabex.huizhan.pay";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        // The pay app is installed in the shadow package manager and announced by broadcast, after
        // which the app is expected to start PttActivity for a result.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.galsabex.huizhan.pay")));
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // Polls the activities started for a result until one targets PttActivity; the one-slot
        // array holds the match, because a lambda can capture only effectively final locals.
        Host.until(() -> (asked[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && asked[0].intent.getComponent() != null && asked[0].intent.getComponent().getClassName().endsWith("PttActivity"));
        String order = asked[0].intent.getStringExtra("mosdk_gp_extral_pt_customOrderId");
        // The custom order id in the extra names an order the server holds under the "gpextra"
        // channel.
        assertEquals("gpextra", PayApi.orders.get(order).channel);
        Intent paid = new Intent().putExtra("DPt", order).putExtra("gp_order", "GPA.ext-1")
                .putExtra("gp_json", "{\"productId\":\"" + GEM60 + "\"}").putExtra("gp_sign", "signature");
        int before = Host.sent().size();
        // Passing RESULT_OK with the paid extras back to the activity is what sends success to the
        // game and completes the server order.
        shadowOf(activity).receiveResult(asked[0].intent, Activity.RESULT_OK, paid);
        Host.until(() -> Host.sent().size() > before);
        assertEquals("Game OnMsg OnPayResult;success", Host.sent().get(before));
        assertTrue(PayApi.orders.get(order).completed);

        // The payment list of a product: its pay channels from the server.
        HashMap<String, String> params = new HashMap<>();
        // Called with an empty parameter map; it must start QWActivity with case "case.ptt.list",
        // and the client must request the server's product list path.
        IRABK.shared().showPtList(activity, new BKProduct(GEM60, "gp", "en", "60 Gems", "", "$0.99", "USD", "", 990000L, ""), params);
        Intent list = Host.nextStarted(QWActivity.class);
        assertEquals("case.ptt.list", list.getStringExtra("case"));
        assertTrue(Host.server().requests.contains("/mproduct/plist"));
    }

    /**
     * Builds the activity the app last started of this type from that started intent, so its
     * extras are present, and runs it through setup.
     */
    private static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, Host.nextStarted(type)).setup().get();
    }

    /**
     * Clicks the button inside the cell view the adapter builds for that position, not a laid-out
     * child of the grid.
     */
    private static void click(GridView grid, int position) {
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.mosdk_wpt_select_pt_style_listview_cell_btn).performClick();
    }
}
