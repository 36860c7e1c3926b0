// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: show() queues the outcome of
// system property stubs.facebook.share (success|cancel|error, default success) on the registered
// CallbackManager, which delivers it in onActivityResult.
package com.facebook.share.widget;

import android.app.Activity;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public enum Mode { FEED }

    private CallbackManagerImpl manager;

    public ShareDialog(Activity activity) {}

    public static boolean canShow(Class<? extends ShareContent> contentType) { return true; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        manager = (CallbackManagerImpl) callbackManager;
        manager.registerCallback("share", callback);
    }

    public void show(ShareContent content) { show(content, null); }

    public void show(ShareContent content, Mode mode) {
        String outcome = CallbackManagerImpl.shareOutcome();
        System.out.println("ShareDialog show " + content + " " + mode + " -> " + outcome);
        if (manager != null) {
            manager.pend("share", outcome, new Sharer.Result("post-" + System.nanoTime()),
                    new FacebookException("stub share error"));
        }
    }
}
