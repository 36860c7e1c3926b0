/*
 * Drives the Facebook page that action 5 opens, from first start to reopening. With no share
 * listener, invite and share do nothing, and without a recorded role the page's activity finishes
 * at once; after do_record_role_info a new player has the red dot. The page's four tabs then cover
 * like (rewarded once), share (each dialog outcome sent to the game once), invite (three invitees
 * reported) and model1 (a reward request plus a loader screen). The static page field holds the
 * showing QWActivity so that screens it starts can be answered. Reopening shows 3/5 invite
 * progress with the red dot off.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.facebook.appevents.AppEventsLogger;
import com.teldatia.shuduiab.irab.HNWLoaderActivity;
import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.MKShare;
import com.teldatia.shuduiab.irab.QDShareType;
import com.teldatia.shuduiab.irab.R;
import com.teldatia.shuduiab.irab.facebook.SnsViewForm;
import com.teldatia.shuduiab.irab.ui.QWActivity;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import platform.ShareApi;

/** The Facebook activity page from the game's call: its tabs, share, like, invite and model1 rewards, the red dot. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    @Test
    public void facebookPageTabsShareLikeInviteAndRewards() throws Exception {
        platform.PlatformServer server = Host.server();
        // Three invitees, so the invite later reports three friends and the progress reads 3/5 on
        // the reopened page.
        System.setProperty("stubs.facebook.invitees", "f1,f2,f3");
        GameActivity game = Host.startGame();
        // Starting the game logs activateApp with the package name, and the assertion message
        // prints every recorded event on failure.
        assertTrue(AppEventsLogger.events.toString(), AppEventsLogger.events.contains("activateApp {package=" + game.getPackageName() + "}"));
        MKShare share = IRABK.shared().getShare(QDShareType.Facebook);
        // A host with no share listener: an invite opens nothing and a share without info does nothing.
        IRABK.shared().setShareDelegate(null);
        share.invite(game, new Bundle());
        share.share(game, null);
        IRABK.shared().setShareDelegate(game);
        Host.loginAsGuest(game);
        // Before the role is recorded the page's screen closes.
        game.do_other_call("{\"action\":5}");
        // Built directly rather than through openPage, which would wait for footer content that a
        // finished activity does not show.
        ActivityController<QWActivity> noRole = Robolectric.buildActivity(QWActivity.class, Host.nextStarted(QWActivity.class)).setup();
        assertTrue("no page without a role", noRole.get().isFinishing());
        noRole.pause().stop().destroy();
        // Records server s1 and role r1; the model1 reward key later ends in /s1/r1/1 from these.
        game.do_record_role_info("{\"action\":99,\"serverId\":\"s1\",\"roleName\":\"Hero\",\"roleId\":\"r1\",\"evtName\":\"role\"}");
        assertTrue("a new player has the red dot", share.havRedDot(game));

        // xhdpi has density 2, so the 298 dp header is 596 px, and the four tabs' widths plus left
        // margins must add up to that.
        RuntimeEnvironment.setQualifiers("+xhdpi");
        SnsViewForm form = openPage(game);
        ViewGroup tabs = form.findViewById(R.id.mosdk_facebook_header);
        ViewGroup footer = form.findViewById(R.id.mosdk_facebook_bottom_content);
        assertEquals(4, tabs.getChildCount());
        int across = 0;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup.MarginLayoutParams tab = (ViewGroup.MarginLayoutParams) tabs.getChildAt(i).getLayoutParams();
            across += tab.width + tab.leftMargin;
        }
        assertEquals("the tabs share the 298 dp header", Math.round(298 * page.getResources().getDisplayMetrics().density), across);
        assertEquals("Like", ((Button) tabs.getChildAt(0)).getText().toString());
        assertEquals("Event", ((Button) tabs.getChildAt(3)).getText().toString());

        // Like: the first is rewarded, the next one was already received.
        assertEquals("Like", ((Button) footer.getChildAt(0)).getText().toString());
        footer.getChildAt(0).performClick();
        Host.until(() -> "Reward sent!".equals(ShadowToast.getTextOfLatestToast()));
        // A second like on the same page is not rewarded again; the server's answer shows as the
        // already-received toast.
        footer.getChildAt(0).performClick();
        Host.until(() -> "Like reward already received".equals(ShadowToast.getTextOfLatestToast()));

        // Share: each outcome of the Facebook dialog reaches the game; a success is rewarded.
        tabs.getChildAt(1).performClick();
        // Each outcome is set before its click so the share dialog answers with it, and the count
        // check proves each outcome reaches the game exactly once.
        for (String outcome : new String[] {"cancel", "error", "success"}) {
            System.setProperty("stubs.facebook.share", outcome);
            footer.getChildAt(0).performClick();
            // The share dialog is started from the page activity, so it is answered there.
            Host.answerScreen(page, "stubs.facebook.SHARE");
            Host.await("Game OnMsg OnShareResult;" + outcome);
            assertEquals("one result a share", 1, Host.sent().stream().filter(("Game OnMsg OnShareResult;" + outcome)::equals).count());
        }
        // The three outcomes together produce one onshare request, as the count at the end
        // confirms.
        Host.until(() -> server.requests.contains("/platform/activity/facebook/onshare"));

        // Invite: three friends reach two reward steps; the page shows them when opened again.
        tabs.getChildAt(2).performClick();
        // Progress reads 0/5 before inviting; the count after the invite is read from the reopened
        // page.
        assertEquals("0/5", ((TextView) footer.findViewById(R.id.mosdk_facebook_progressBar_text)).getText().toString());
        form.findViewById(R.id.mosdk_facebook_invite_detail_button).performClick();
        Host.answerScreen(page, "stubs.facebook.GAME_REQUEST");
        Host.until(() -> server.requests.contains("/platform/activity/facebook/oninvite"));
        // With like, share and invite all done, the red dot is already off while the page is still
        // open.
        assertFalse("like, share and invite seen", share.havRedDot(game));

        // model1: the reward is asked of the server and the event page opens.
        tabs.getChildAt(3).performClick();
        footer.getChildAt(0).performClick();
        // This local named page hides the static field only from here on; the earlier uses of page
        // refer to the page activity.
        Intent page = Host.nextStarted(HNWLoaderActivity.class);
        assertEquals("https://localhost/activity/model1", page.getStringExtra("urlforload"));
        // The reward request is keyed by server, role and a trailing 1.
        Host.until(() -> ShareApi.rewards.stream().anyMatch(k -> k.endsWith("/s1/r1/1")));

        form.findViewById(R.id.mosdk_facebook_close).performClick();
        // openPage replaces the static page field with the new activity, and form() returns only a
        // showing form, so the closed one is skipped.
        SnsViewForm again = openPage(game);
        ((ViewGroup) again.findViewById(R.id.mosdk_facebook_header)).getChildAt(2).performClick();
        assertEquals("3/5", ((TextView) again.findViewById(R.id.mosdk_facebook_progressBar_text)).getText().toString());
        assertFalse("the red dot stays off when the page is seen again", share.havRedDot(game));
        assertEquals("one onshare request a share", 1, Collections.frequency(server.requests, "/platform/activity/facebook/onshare"));
        assertEquals("one oninvite request an invite", 1, Collections.frequency(server.requests, "/platform/activity/facebook/oninvite"));
    }

    /** The QWActivity that shows the page, from which its Facebook screens start. */
    private static QWActivity page;

    /** Opens the page as the game does and waits for its activity data. */
    private static SnsViewForm openPage(GameActivity game) {
        // Action 5 starts a QWActivity, and building it from the started intent is what shows the
        // page form.
        game.do_other_call("{\"action\":5}");
        page = Robolectric.buildActivity(QWActivity.class, Host.nextStarted(QWActivity.class)).setup().get();
        // The page data arrives asynchronously, so the wait lasts until a showing SnsViewForm has
        // at least one footer child.
        Host.until(() -> form() != null && ((ViewGroup) form().findViewById(R.id.mosdk_facebook_bottom_content)).getChildCount() > 0);
        return form();
    }

    private static SnsViewForm form() {
        // This scans every dialog shown so far and returns the first SnsViewForm still showing, or
        // null if none is.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SnsViewForm && d.isShowing()) return (SnsViewForm) d;
        }
        return null;
    }
}
