// Stand-in for the AIHelp SDK's net.aihelp.init.AIHelpSupport: no network or UI. Records each call in
// `calls` and prints "AIHelpSupport <call> <detail>". Initialization always succeeds; the callback is
// told on the main looper (at once when there is none), as the real SDK answers later.
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public final class AIHelpSupport {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public static boolean loggingEnabled;
    public static boolean initialized;
    public static String appId;
    public static String domain;
    public static UserConfig userConfig;
    public static ApiConfig lastApiConfig;
    public static String lastEntranceId;
    private static OnAIHelpInitializedCallback callback;

    /**
     * Only stores the flag: record below prints every call whether or not logging is on, whereas
     * in the SDK the flag turns its own log output on and off.
     */
    public static void enableLogging(boolean enable) { loggingEnabled = enable; }

    /**
     * Context and appKey are ignored here, so any values, empty ones included, lead to success,
     * whereas the SDK needs them to set itself up.
     */
    public static void init(Context context, String appKey, String domainName, String id) {
        initialized = true;
        domain = domainName;
        appId = id;
        record("init", domainName + " " + id);
        notifyInitialized();
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback cb) {
        callback = cb;
        if (initialized) notifyInitialized();
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
        record("updateUserInfo", String.valueOf(config));
    }

    public static void show(ApiConfig config) {
        lastApiConfig = config;
        record("show", String.valueOf(config));
    }

    public static void show(String entranceId) {
        lastEntranceId = entranceId;
        record("show", entranceId);
    }

    private static void notifyInitialized() {
        OnAIHelpInitializedCallback cb = callback;
        if (cb == null) return;
        Runnable r = () -> cb.onAIHelpInitialized(true, "success");
        if (Looper.getMainLooper() != null) new Handler(Looper.getMainLooper()).post(r);
        else r.run();
    }

    private static void record(String name, String detail) {
        String line = name + " " + detail;
        calls.add(line);
        System.out.println("AIHelpSupport " + line);
    }
}
