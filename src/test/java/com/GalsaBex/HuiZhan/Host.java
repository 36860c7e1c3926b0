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

    /** Waits for the app to start an activity of the given class, and returns its intent. */
    public static android.content.Intent nextStarted(Class<?> activity) {
        android.content.Intent[] found = new android.content.Intent[1];
        until(() -> {
            for (android.content.Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Starts the server and the game as InitTest does: launch, WaitSplash, doBindUObj("Game"), OnInitSuccess. */
    public static GameActivity startGame() throws Exception {
        server();
        GameActivity activity = launch();
        activity.WaitSplash("Splash");
        until(() -> sent().contains("Splash DoSplash zero"));
        activity.doBindUObj("Game");
        await("Game OnMsg OnInitSuccess");
        return activity;
    }

    /** Builds the QWActivity that the last startActivity asked for (the SDK's forms live in it). */
    public static com.teldatia.shuduiab.irab.ui.QWActivity nextForms() {
        android.content.Intent[] next = new android.content.Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null
                && next[0].getComponent().getClassName().endsWith("QWActivity"));
        return Robolectric.buildActivity(com.teldatia.shuduiab.irab.ui.QWActivity.class, next[0]).setup().get();
    }

    /**
     * Logs in as a first-start user would: doLogin with no saved user runs the automatic flow, whose
     * Google sign-in finds no account (stubs.google.account unset) and falls back to the guest login.
     * Returns the "Game OnMsg OnLoginSuccess;{...}" message.
     */
    public static String loginAsGuest(GameActivity game) {
        game.doLogin("");
        answerScreen(nextForms(), "stubs.google.SIGN_IN");
        return await("Game OnMsg OnLoginSuccess");
    }

    /**
     * Answers a screen that the app started for a result, as its user would: a stand-in's sign-in or
     * dialog (action "stubs.*") gets its own intent back, from which the stand-in reads the result it
     * holds; the overlay-permission screen is allowed. Returns false for any other screen.
     */
    public static boolean answer(android.app.Activity from, android.content.Intent screen) {
        String action = String.valueOf(screen.getAction());
        if (action.equals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            shadowOf(from).receiveResult(screen, android.app.Activity.RESULT_OK, null);
        } else if (action.startsWith("stubs.")) {
            shadowOf(from).receiveResult(screen, android.app.Activity.RESULT_OK, screen);
        } else {
            return false;
        }
        return true;
    }

    /** Waits for the activity to start the screen with this action for a result, and answers it (answer). */
    public static void answerScreen(android.app.Activity from, String action) {
        org.robolectric.shadows.ShadowActivity.IntentForResult[] r = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        until(() -> (r[0] = shadowOf(from).getNextStartedActivityForResult()) != null && action.equals(r[0].intent.getAction()));
        answer(from, r[0].intent);
    }

    /** Opens the user center as the game does (do_other_call action 3 with a user logged in) and returns its forms. */
    public static com.teldatia.shuduiab.irab.ui.QWActivity userCenter(GameActivity game) {
        game.do_other_call("{\"action\":3}");
        return nextForms();
    }

    /** Taps the user center's row of the given kind, as a user does. */
    public static void menuRow(com.teldatia.shuduiab.irab.ui.QWActivity forms, com.teldatia.shuduiab.irab.ptkj.ui.MenuCellType type) {
        androidx.recyclerview.widget.RecyclerView list = forms.getForm().findViewById(com.teldatia.shuduiab.irab.R.id.haiwan_menu_recyclerView);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object row = list.getChildViewHolder(list.getChildAt(i));
            if (row instanceof com.teldatia.shuduiab.irab.ptkj.ui.MenuAdapter.MenuCotentCell
                    && ((com.teldatia.shuduiab.irab.ptkj.ui.MenuAdapter.MenuCotentCell) row).getMCellType() == type) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu row " + type);
    }

    /** Types into a field of the form shown now. */
    public static void type(com.teldatia.shuduiab.irab.ui.QWActivity forms, int id, String text) {
        ((android.widget.EditText) forms.getForm().findViewById(id)).setText(text);
    }

    /** Taps a view of the form shown now. */
    public static void click(com.teldatia.shuduiab.irab.ui.QWActivity forms, int id) {
        forms.getForm().findViewById(id).performClick();
    }

    /** Waits until the form shown is of the given class. */
    public static void showing(com.teldatia.shuduiab.irab.ui.QWActivity forms, Class<?> form) {
        until(() -> form.isInstance(forms.getForm()));
    }

    /** Logs in through the login form (IRABK.login) with account and password, and returns the OnLoginSuccess message. */
    public static String loginWithPassword(GameActivity game, String account, String password) {
        com.teldatia.shuduiab.irab.ui.QWActivity forms = loginForm(game);
        type(forms, com.teldatia.shuduiab.irab.R.id.mosdk_et_user, account);
        type(forms, com.teldatia.shuduiab.irab.R.id.mosdk_et_pwd, password);
        click(forms, com.teldatia.shuduiab.irab.R.id.mosdk_id_login);
        return await("Game OnMsg OnLoginSuccess");
    }

    /** Opens the login form as a caller of IRABK.login does, and returns the forms' activity. */
    public static com.teldatia.shuduiab.irab.ui.QWActivity loginForm(GameActivity game) {
        com.teldatia.shuduiab.irab.IRABK.shared().login(game);
        return nextForms();
    }

    /** Types the texts into the form's fields (id, text, id, text, ...) and clicks the view with the last id. */
    public static void fill(android.app.Dialog form, Object... idsAndTexts) {
        for (int i = 0; i + 1 < idsAndTexts.length; i += 2) {
            ((android.widget.TextView) form.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        if (idsAndTexts.length % 2 == 1) form.findViewById((Integer) idsAndTexts[idsAndTexts.length - 1]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
