// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib: no network; records each call in
// `events` ("<name> <params>") and prints "AppsFlyerLib <name> <params>".
package com.appsflyer;

import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * init keeps the conversion listener but never calls it, unlike the AppsFlyer SDK, which reports
 * install attribution data to it after start.
 */
public class AppsFlyerLib {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public static String devKey;
    public static AppsFlyerConversionListener conversionListener;
    public static boolean started;
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() { return INSTANCE; }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        record("init", null);
        return this;
    }

    public void start(Context context) {
        started = true;
        record("start", null);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record(eventName, eventValues);
    }

    private static void record(String name, Map<String, Object> params) {
        String line = name + " " + params;
        events.add(line);
        System.out.println("AppsFlyerLib " + line);
    }
}
