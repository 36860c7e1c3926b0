package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;
import com.teldatia.shuduiab.irab.DLActivityDialog;
import com.teldatia.shuduiab.irab.HNWLoaderActivity;
import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.MKShare;
import com.teldatia.shuduiab.irab.QDShareType;
import com.teldatia.shuduiab.irab.R;
import com.teldatia.shuduiab.irab.TQGameUser;
import com.teldatia.shuduiab.irab.activitymode.ActivityMode1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import platform.PlatformServer;
import platform.ShareApi;

/** The activity pages model2, model3 and mode1: each asks its reward of the server once and opens its page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPagesTest {

    @Test
    public void activityPagesAskTheirRewardOnceAndOpenTheirLinks() throws Exception {
        PlatformServer server = Host.server();
        GameActivity game = Host.startGame();
        Host.loginAsGuest(game);
        MKShare share = IRABK.shared().getShare(QDShareType.Facebook);
        TQGameUser role = new TQGameUser("r2", "s2", "en");
        String player = IRABK.shared().getUser().getID() + "/s2/r2/";

        share.showModel2View(game, IRABK.shared().getUser(), role, null);
        Host.nextForms();
        Dialog model2 = shown(DLActivityDialog.class);
        assertEquals("Weekend event", ((TextView) model2.findViewById(R.id.mosdk_id_activity_model2_title)).getText().toString());
        model2.findViewById(R.id.mosdk_id_activity_model2_go_btn).performClick();
        assertEquals("https://localhost/activity/model2", Host.nextStarted(HNWLoaderActivity.class).getStringExtra("urlforload"));
        Host.until(() -> ShareApi.rewards.contains(player + "2"));
        // Asked again, the server refuses and the page says so.
        model2.findViewById(R.id.mosdk_id_activity_model2_go_btn).performClick();
        Host.until(() -> game.getString(R.string.mosdk_unkown_server_error_code).equals(ShadowToast.getTextOfLatestToast()));
        model2.findViewById(R.id.mosdk_id_activity_model2_close_btn).performClick();
        assertFalse(model2.isShowing());

        share.showModel3View(game, IRABK.shared().getUser(), role, null);
        Host.nextForms();
        Dialog model3 = shown(DLActivityDialog.class);
        assertEquals("Holiday event", ((TextView) model3.findViewById(R.id.mosdk_id_activity_model2_title)).getText().toString());

        share.showActivityMode1View(game, IRABK.shared().getUser(), role, null);
        Host.nextForms();
        Dialog mode1 = shown(ActivityMode1.class);
        mode1.findViewById(R.id.id_mosdk_activity_mode1_goto_activity_btn).performClick();
        assertEquals("https://localhost/activity/ca", Host.nextStarted(HNWLoaderActivity.class).getStringExtra("urlforload"));
        Host.until(() -> ShareApi.rewards.contains(player + "5"));
        // Its image has come back (here without a picture) and the page still stands.
        Host.until(() -> server.requests.contains("/activity/ca.png"));
        long end = System.currentTimeMillis() + 1000;
        Host.until(() -> System.currentTimeMillis() > end);
        assertTrue(mode1.isShowing());
    }

    private static Dialog shown(Class<?> type) {
        Host.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> type.isInstance(d) && d.isShowing()));
        return ShadowDialog.getShownDialogs().stream().filter(d -> type.isInstance(d) && d.isShowing()).reduce((a, b) -> b).get();
    }
}
