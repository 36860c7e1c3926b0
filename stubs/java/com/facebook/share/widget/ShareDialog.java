// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: show() starts the stand-in's
// screen (stubs.facebook.SHARE, request code 64207) from the activity, holding the outcome of system
// property stubs.facebook.share (success|cancel|error, default success); the registered
// CallbackManager delivers it in onActivityResult.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public enum Mode { FEED }

    private final Activity activity;

    public ShareDialog(Activity activity) { this.activity = activity; }

    public static boolean canShow(Class<? extends ShareContent> contentType) { return true; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE, callback,
                data -> new Sharer.Result("post-" + System.nanoTime()), new FacebookException("stub share error"));
    }

    public void show(ShareContent content) { show(content, null); }

    public void show(ShareContent content, Mode mode) {
        String outcome = CallbackManagerImpl.shareOutcome();
        System.out.println("ShareDialog show " + content + " " + mode + " -> " + outcome);
        CallbackManagerImpl.start(activity, "SHARE", CallbackManagerImpl.SHARE, outcome, new Intent());
    }
}
