/*
 * Exercises the floating ball that action 1 shows for a server and role. A bare FloatLayout with
 * no config opens an empty menu on tap. The game's ball appears once the overlay permission screen
 * is answered, and a sideways drag moves it without opening the menu. Its three items open a web
 * page dialog, the help centre and, after login, the user center. Action 2 and logout each remove
 * the ball. The helpers find ball views among those added to the activity's window manager and
 * send short taps.
 */
package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.teldatia.shuduiab.irab.R;
import com.teldatia.shuduiab.irab.floatwindow.view.FloatLayout;
import java.util.List;
import java.util.stream.Collectors;
import net.aihelp.init.AIHelpSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    @Test
    public void floatBallShowsItsMenuItemsDoTheirJobsAndItGoesAway() throws Exception {
        // Without the types value (no config yet) the ball has no items, and a tap opens its empty menu.
        FloatLayout bare = new FloatLayout(RuntimeEnvironment.getApplication());
        // A tap is a down then an up at the same point 50 ms apart, and it opens the menu even
        // with no items.
        tap(bare);
        assertEquals(View.VISIBLE, bare.findViewById(R.id.id_mosdk_floatwindow_menu).getVisibility());

        GameActivity activity = Host.startGame();
        String show = "{\"action\":1,\"serverId\":\"s1\",\"roleId\":\"r1\"}";
        // Action 1 returns an empty string; the ball is looked up only after the overlay
        // permission screen is answered.
        assertEquals("", activity.do_other_call(show));

        // The SDK asks for the overlay permission first; the user allows it.
        Host.answerScreen(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        FloatLayout ball = ball(activity);

        ViewGroup menu = ball.findViewById(R.id.id_mosdk_floatwindow_menu);
        assertEquals(View.GONE, menu.getVisibility());
        // A drag straight sideways moves the ball and leaves the menu shut.
        long t = SystemClock.uptimeMillis();
        // Down at x 10 and up at x 60 is a 50 px horizontal move with no vertical change, which
        // the ball handles as a drag rather than a tap.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, 10, 0));
        assertEquals("a sideways drag is no tap", View.GONE, menu.getVisibility());
        tap(ball);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("Account Support Top up", titles(menu));

        // "sv": the web page dialog; closing it lets the menu open again.
        menu.getChildAt(2).performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        assertEquals("https://localhost/fw/sv", shadowOf((WebView) page.findViewById(R.id.id_mosdk_fw_sv_lview)).getLastLoadedUrl());
        page.findViewById(R.id.id_mosdk_fw_sv_close_button).performClick();
        assertFalse(page.isShowing());

        // "cs": the help centre.
        tap(ball);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Index 1 is Support; the help library records the call as show E001.
        menu.getChildAt(1).performClick();
        Host.until(() -> AIHelpSupport.calls.contains("show E001"));

        // "uc", once logged in: the user center; the menu still opens after the help centre.
        Host.loginAsGuest(activity);
        tap(ball);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getChildAt(0).performClick();
        // The user center screen is told apart by the case extra on the started QWActivity intent.
        assertEquals("case.user.center", Host.nextForms().getIntent().getStringExtra("case"));

        activity.do_other_call("{\"action\":2}");
        assertTrue(floats(activity).isEmpty());
        // Showing again after action 2 must add exactly one ball, which ball() asserts, before
        // logout removes it.
        activity.do_other_call(show);
        ball(activity);
        activity.doLogout("");
        assertTrue(floats(activity).isEmpty());
    }

    private static List<View> floats(Activity activity) {
        // Reads the views held by Robolectric's window manager shadow and keeps only FloatLayout
        // instances, so the ball is found without a reference from the app.
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews().stream()
                .filter(v -> v instanceof FloatLayout).collect(Collectors.toList());
    }

    private static FloatLayout ball(Activity activity) {
        List<View> views = floats(activity);
        // Exactly one ball is expected, so a second add or a missing one fails here.
        assertEquals(1, views.size());
        return (FloatLayout) views.get(0);
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static String titles(ViewGroup menu) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Each item's title is joined with single spaces, so the whole menu order is compared
            // as one string.
            TextView title = menu.getChildAt(i).findViewById(R.id.id_mosdk_floatwindow_item_tittle);
            b.append(i == 0 ? "" : " ").append(title.getText());
        }
        return b.toString();
    }
}
