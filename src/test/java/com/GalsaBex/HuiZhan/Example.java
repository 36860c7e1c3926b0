package com.GalsaBex.HuiZhan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.unity3d.player.UnityPlayer;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the stand-in platform server and the app under Robolectric, does the host's part
 * (a signed install, a user who allows the permission prompt, the main looper) and, for the game
 * side, takes bridge calls typed one a line ("doBindUObj Game", "do_other_call {"action":100}"),
 * makes each on the running GameActivity and prints what it returns. The stand-in UnityPlayer prints
 * each message the game side is sent.
 */
public class Example {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            Host.server();
            GameActivity activity = Host.launch();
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

        /** Lets the main looper run until the game side has been sent nothing new for a second. */
        private static void settle() throws InterruptedException {
            int count = -1;
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 1000) {
                shadowOf(Looper.getMainLooper()).idle();
                if (UnityPlayer.sent.size() != count) {
                    count = UnityPlayer.sent.size();
                    quietSince = System.currentTimeMillis();
                }
                Thread.sleep(20);
            }
        }
    }
}
