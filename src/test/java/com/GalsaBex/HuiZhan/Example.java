package com.GalsaBex.HuiZhan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import com.teldatia.shuduiab.irab.ui.QWActivity;
import com.unity3d.player.UnityPlayer;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the stand-in platform server and the app under Robolectric, does the host's part
 * (a signed install, a user who allows the permission prompt, the main looper) and, for the game
 * side, takes bridge calls typed one a line ("doBindUObj Game", "do_other_call {"action":100}"),
 * makes each on the running GameActivity and prints what it returns. The stand-in UnityPlayer prints
 * each message the game side is sent. As Android would, it launches each activity of the app that the
 * app starts, destroys those that finish, and answers the screens started for a result as Host does
 * (Host.answer), printing a line for each screen and dialog that opens.
 */
public class Example {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        private final Set<Dialog> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        private GameActivity activity;

        @Test
        public void run() throws Exception {
            Host.server();
            activity = Host.launch();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the permission prompt, answered
            settle();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                int space = line.indexOf(' ');
                String name = space < 0 ? line : line.substring(0, space);
                String arg = space < 0 ? "" : line.substring(space + 1);
                try {
                    Method method = GameActivity.class.getMethod(name, String.class);
                    Object result = method.invoke(activity, arg);
                    if (method.getReturnType() != void.class) System.out.println("= " + result);
                } catch (NoSuchMethodException e) {
                    System.out.println("no bridge call " + name);
                } catch (Exception e) {
                    System.out.println("failed: " + e.getCause());
                }
                settle();
            }
        }

        /** Lets the main looper run, and does Android's part for screens, until nothing new has happened for three seconds (the automatic login waits two). */
        private void settle() throws Exception {
            int count = -1;
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 3000) {
                shadowOf(Looper.getMainLooper()).idle();
                if (screens() || UnityPlayer.sent.size() != count) {
                    count = UnityPlayer.sent.size();
                    quietSince = System.currentTimeMillis();
                }
                Thread.sleep(20);
            }
        }

        /** Launches, answers or names what the app started, destroys finished activities, names new dialogs; true if any. */
        private boolean screens() throws Exception {
            List<Intent> started = new ArrayList<>();
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) started.add(0, i);
            for (Intent intent : started) {
                if (Host.answer(top(), intent)) {
                    System.out.println("screen " + intent.getAction() + " answered");
                } else if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(activity.getPackageName())) {
                    launch(intent);
                } else {
                    System.out.println("screen outside the app: " + intent);
                }
            }
            boolean changed = !started.isEmpty();
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                if (screen.get().isFinishing()) {
                    screen.pause().stop().destroy();
                    screens.remove(screen);
                    changed = true;
                }
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && seen.add(dialog)) {
                    Activity owner = dialog.getOwnerActivity();
                    System.out.println((owner == null ? "dialog " : "screen " + owner.getClass().getSimpleName() + " ") + dialog.getClass().getSimpleName());
                    changed = true;
                }
            }
            return changed;
        }

        /** Launches the app's activity that the intent names and names it with the form it shows; a failure is printed. */
        private void launch(Intent intent) throws Exception {
            String name = intent.getComponent().getClassName();
            try {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
                screens.add(screen);
                Dialog form = screen.get() instanceof QWActivity ? ((QWActivity) screen.get()).getForm() : null;
                if (form != null) seen.add(form);
                System.out.println("screen " + screen.get().getClass().getSimpleName() + (form == null ? "" : " " + form.getClass().getSimpleName()));
            } catch (RuntimeException e) {
                System.out.println("screen " + name.substring(name.lastIndexOf('.') + 1) + " failed: " + e);
            }
        }

        /** The activity in front: the last launched one still running, else GameActivity. */
        private Activity top() {
            return screens.isEmpty() ? activity : screens.get(screens.size() - 1).get();
        }
    }
}
