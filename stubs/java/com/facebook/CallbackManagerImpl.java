// Stand-in for the Facebook SDK's callback manager implementation. Login and dialog results are held
// here until onActivityResult (any request code) delivers them, or, with system property
// stubs.facebook.autodeliver=true, until the main looper runs a posted delivery.
package com.facebook;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    private final Map<String, FacebookCallback<?>> callbacks = new HashMap<>();
    private final List<Runnable> pending = new ArrayList<>();

    public void registerCallback(String kind, FacebookCallback<?> callback) { callbacks.put(kind, callback); }

    /** Queues outcome "success" (with result), "cancel" or anything else (error) for the callback of kind. */
    @SuppressWarnings("unchecked")
    public synchronized <T> void pend(String kind, String outcome, T result, FacebookException error) {
        FacebookCallback<T> cb = (FacebookCallback<T>) callbacks.get(kind);
        if (cb == null) return;
        pending.add(() -> {
            if ("success".equals(outcome)) cb.onSuccess(result);
            else if ("cancel".equals(outcome)) cb.onCancel();
            else cb.onError(error);
        });
        if (Boolean.getBoolean("stubs.facebook.autodeliver") && Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(() -> onActivityResult(0, 0, null));
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Runnable> due;
        synchronized (this) {
            due = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : due) r.run();
        return !due.isEmpty();
    }

    /** Share/game-request outcome from system property stubs.facebook.share: success (default), cancel or error. */
    public static String shareOutcome() { return System.getProperty("stubs.facebook.share", "success"); }
}
