// Stand-in for the Facebook SDK's com.facebook.gamingservices.GameRequestDialog: show() queues the
// outcome of system property stubs.facebook.share (success|cancel|error) on the registered
// CallbackManager; recipients come from stubs.facebook.invitees (comma-separated ids).
package com.facebook.gamingservices;

import android.app.Activity;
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

    private CallbackManagerImpl manager;

    public GameRequestDialog(Activity activity) {}

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        manager = (CallbackManagerImpl) callbackManager;
        manager.registerCallback("gameRequest", callback);
    }

    public void show(GameRequestContent content) {
        String outcome = CallbackManagerImpl.shareOutcome();
        System.out.println("GameRequestDialog show " + content + " -> " + outcome);
        if (manager != null) {
            manager.pend("gameRequest", outcome, new Result("request-" + System.nanoTime(), invitees()),
                    new FacebookException("stub game request error"));
        }
    }

    /** Ids from system property stubs.facebook.invitees (comma-separated, default none). */
    public static List<String> invitees() {
        List<String> ids = new ArrayList<>();
        for (String s : System.getProperty("stubs.facebook.invitees", "").split(",")) {
            if (!s.trim().isEmpty()) ids.add(s.trim());
        }
        return ids;
    }
}
