// Stand-in for the Facebook SDK's callback manager implementation. The login, share and game-request
// stand-ins start a screen for a result (start), with their request code and the outcome it holds in
// the intent; whoever answers the screen passes that intent back as the data, and the result, handed
// on to onActivityResult by the app, reaches the callback registered for that request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN = 64206;
    public static final int SHARE = 64207;
    public static final int GAME_REQUEST = 64210;
    public static final String OUTCOME = "stubs.facebook.outcome";

    private final Map<Integer, Registered<?>> callbacks = new HashMap<>();

    private static final class Registered<T> {
        final FacebookCallback<T> callback;
        final Function<Intent, T> result;
        final FacebookException error;

        Registered(FacebookCallback<T> callback, Function<Intent, T> result, FacebookException error) {
            this.callback = callback;
            this.result = result;
            this.error = error;
        }

        void deliver(int resultCode, Intent data) {
            String outcome = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(OUTCOME) : "cancel";
            if ("success".equals(outcome)) callback.onSuccess(result.apply(data));
            else if ("cancel".equals(outcome)) callback.onCancel();
            else callback.onError(error);
        }
    }

    /** Registers the callback for results of this request code; result makes its success value from the returned intent. */
    public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, Function<Intent, T> result, FacebookException error) {
        callbacks.put(requestCode, new Registered<>(callback, result, error));
    }

    /** Starts the stand-in's screen (action stubs.facebook.*) from the activity, holding the outcome in its intent. */
    public static void start(Activity activity, String action, int requestCode, String outcome, Intent extras) {
        activity.startActivityForResult(extras.setAction("stubs.facebook." + action).putExtra(OUTCOME, outcome), requestCode);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registered<?> registered = callbacks.get(requestCode);
        if (registered == null) return false;
        registered.deliver(resultCode, data);
        return true;
    }

    /** Share/game-request outcome from system property stubs.facebook.share: success (default), cancel or error. */
    public static String shareOutcome() { return System.getProperty("stubs.facebook.share", "success"); }
}
