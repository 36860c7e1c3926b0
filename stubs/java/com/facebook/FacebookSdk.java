// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: keeps what the app sets.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static String applicationId;
    public static String applicationName;
    public static boolean initialized;

    public static void setApplicationId(String id) { applicationId = id; }

    public static void setApplicationName(String name) { applicationName = name; }

    public static void sdkInitialize(Context context) { initialized = true; }
}
