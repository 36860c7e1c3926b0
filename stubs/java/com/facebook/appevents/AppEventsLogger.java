// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger: records each event in
// `events` ("<name> <params>") and prints "AppEventsLogger <name> <params>".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppEventsLogger {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** Records the package of the application whose lifecycle it would track (null for one never attached). */
    public static void activateApp(Application application) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("package", application.getBaseContext() == null ? null : application.getPackageName());
        record("activateApp", params);
    }

    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("amount", amount);
        params.put("currency", currency.getCurrencyCode());
        record("purchase", params);
    }

    private static void record(String name, Map<String, Object> params) {
        String line = name + " " + params;
        events.add(line);
        System.out.println("AppEventsLogger " + line);
    }
}
