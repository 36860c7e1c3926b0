// Stand-in for the Facebook SDK's com.facebook.share.ShareApi: answers at once with the outcome of
// system property stubs.facebook.share (success|cancel|error).
package com.facebook.share;

import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        String outcome = CallbackManagerImpl.shareOutcome();
        System.out.println("ShareApi share " + content + " -> " + outcome);
        if ("success".equals(outcome)) callback.onSuccess(new Sharer.Result("post-" + System.nanoTime()));
        else if ("cancel".equals(outcome)) callback.onCancel();
        else callback.onError(new FacebookException("stub share error"));
    }
}
