// Stand-in for the Facebook SDK's com.facebook.gamingservices.GameRequestDialog: show() starts the
// stand-in's screen (stubs.facebook.GAME_REQUEST, request code 64210) from the activity, holding the
// outcome of system property stubs.facebook.share (success|cancel|error) and the recipients from
// stubs.facebook.invitees (comma-separated ids); the registered CallbackManager delivers them in
// onActivityResult.
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        public Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() { return requestId; }

        public List<String> getRequestRecipients() { return requestRecipients; }
    }

    private static final String RECIPIENTS = "stubs.facebook.invitees";
    private final Activity activity;

    public GameRequestDialog(Activity activity) { this.activity = activity; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.GAME_REQUEST, callback,
                data -> new Result("request-" + System.nanoTime(), data.getStringArrayListExtra(RECIPIENTS)),
                new FacebookException("stub game request error"));
    }

    public void show(GameRequestContent content) {
        String outcome = CallbackManagerImpl.shareOutcome();
        System.out.println("GameRequestDialog show " + content + " -> " + outcome);
        CallbackManagerImpl.start(activity, "GAME_REQUEST", CallbackManagerImpl.GAME_REQUEST, outcome,
                new Intent().putStringArrayListExtra(RECIPIENTS, invitees()));
    }

    /** Ids from system property stubs.facebook.invitees (comma-separated, default none). */
    public static ArrayList<String> invitees() {
        ArrayList<String> ids = new ArrayList<>();
        for (String s : System.getProperty(RECIPIENTS, "").split(",")) {
            if (!s.trim().isEmpty()) ids.add(s.trim());
        }
        return ids;
    }
}
