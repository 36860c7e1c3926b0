/*
 * Sets the platform server's update-tip and announcement values, launches the game and checks both
 * screens. The update tip comes as a WFAlterBgActivity started with FLAG_ACTIVITY_NEW_TASK. Its
 * dialog opens the update link and stays open on back. The announcement dialog, opened through
 * presentAnnouncement, lists twelve items with reused rows and shows the content of the item
 * tapped.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.teldatia.shuduiab.irab.DLAnnouncementDialog;
import com.teldatia.shuduiab.irab.DLTipDialog;
import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.R;
import com.teldatia.shuduiab.irab.ui.WFAlterBgActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;

/** Update tips and announcements, as the server's mosdk_tip_logic_* and mosdk_announcement_* values say. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Test
    public void updateTipAfterTheFirstSyncThenAnnouncementList() throws Exception {
        Host.server().settings.overrides.setProperty("mosdk_tip_logic_type", "update");
        // Twelve comma-separated titles, at indices 0 to 11. The content for index 11 is set next,
        // so tapping the last row can be checked.
        Host.server().settings.overrides.setProperty("mosdk_announcement_items", "Maintenance,New hero,c,d,e,f,g,h,i,j,k,Last");
        Host.server().settings.overrides.setProperty("mosdk_announcement_content_11", "The last one");
        GameActivity game = Host.launch();
        game.WaitSplash("Splash");
        Host.until(() -> Host.sent().contains("Splash DoSplash zero"));

        // The start shows the update tip after its sync, in a new task (it starts from the application).
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // nextStarted drains the started-activity queue until it finds this class, so earlier
        // starts are skipped.
        Intent tip = Host.nextStarted(WFAlterBgActivity.class);
        assertTrue((tip.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building the activity from the tip's intent is what shows the DLTipDialog.
        Robolectric.buildActivity(WFAlterBgActivity.class, tip).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DLTipDialog && dialog.isShowing());
        assertEquals("New version", ((TextView) dialog.findViewById(R.id.id_mosdk_u_tip_title_textView)).getText().toString());
        dialog.findViewById(R.id.id_mosdk_u_tip_ok_button).performClick();
        // The OK button starts an activity whose data is the update link, and the dialog stays
        // open.
        assertEquals("https://localhost/update", app.getNextStartedActivity().getDataString());
        dialog.onBackPressed();
        assertTrue("an update tip cannot be left", dialog.isShowing());

        // The announcement lists its items, more than it has rows for, and shows the one tapped.
        IRABK.shared().presentAnnouncement(game);
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof DLAnnouncementDialog);
        Dialog news = ShadowDialog.getLatestDialog();
        ListView list = news.findViewById(R.id.mosdk_id_announcement_content_items_listview);
        TextView content = news.findViewById(R.id.mosdk_id_announcement_content_texview);
        Host.until(() -> list.getChildCount() > 2);
        // More than two rows but fewer than twelve are laid out, so rows are reused as the list
        // scrolls.
        assertTrue(list.getChildCount() < 12);
        // The first item is shown on opening; its content is followed by a link that the server
        // gives.
        assertEquals("Maintenance on Monday" + "https://localhost/news/0", content.getText().toString());
        list.getChildAt(1).performClick();
        assertEquals("A new hero has come", content.getText().toString());
        // Scrolling to position 11 makes the last laid-out child the twelfth item, whose content
        // is the value set above.
        list.setSelection(11);
        Host.until(() -> list.getLastVisiblePosition() == 11);
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertEquals("The last one", content.getText().toString());
        news.findViewById(R.id.mosdk_id_announcement_form_header_close_button).performClick();
        assertTrue(!news.isShowing());
    }
}
