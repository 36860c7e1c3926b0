package com.GalsaBex.HuiZhan;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import com.unity3d.player.UnityPlayer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import platform.PlatformServer;

/**
 * Does the host's part for tests and the example: the signed install, the stand-in platform
 * server, the user who allows the permission prompt, and the main looper that Android would run.
 */
public final class Host {
    public static final String[] PERMISSIONS = {
        "android.permission.READ_PHONE_STATE",
        "android.permission.SYSTEM_ALERT_WINDOW",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    private static PlatformServer server;

    private Host() {}

    /** The stand-in platform server on localhost:443, started once per JVM. */
    public static synchronized PlatformServer server() throws Exception {
        if (server == null) server = new PlatformServer().start();
        return server;
    }

    /** Installs the app as signed, as a device does, since the config request is signed with it. */
    public static void signInstall() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[] {new Signature("30820100a003020102")};
    }

    /** Launches GameActivity and answers its permission prompt as a user who allows it. */
    public static GameActivity launch() {
        if (System.getenv("HOST_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        signInstall();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(123, PERMISSIONS, new int[PERMISSIONS.length]);
        return activity;
    }

    /** Runs the main looper until the condition holds, or fails after 20 seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; sent: " + sent());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The messages the game side was sent, as "object method message". */
    public static List<String> sent() {
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.sent) out.add(m[0] + " " + m[1] + " " + m[2]);
        return out;
    }

    /** Waits for a message to the game side that starts with the given text, and returns it. */
    public static String await(String prefix) {
        until(() -> sent().stream().anyMatch(s -> s.startsWith(prefix)));
        return sent().stream().filter(s -> s.startsWith(prefix)).reduce((a, b) -> b).get();
    }
}
