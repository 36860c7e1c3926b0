// Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Keeps only the URL, while the SDK's builder also sets a quote and a hashtag.
 */
public final class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) { this.contentUrl = contentUrl; }

    public Uri getContentUrl() { return contentUrl; }

    @Override
    public String toString() { return "ShareLinkContent{" + contentUrl + "}"; }

    public static final class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri url) { contentUrl = url; return this; }

        public ShareLinkContent build() { return new ShareLinkContent(contentUrl); }
    }
}
