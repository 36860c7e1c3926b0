// Stand-in for the Facebook SDK's com.facebook.share.model.SharePhotoContent.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Only setPhotos fills the list here, while the SDK's builder also has addPhoto and addPhotos.
 */
public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) { this.photos = photos; }

    public List<SharePhoto> getPhotos() { return photos; }

    @Override
    public String toString() { return "SharePhotoContent{photos=" + photos.size() + "}"; }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder setPhotos(List<SharePhoto> list) {
            photos.clear();
            if (list != null) photos.addAll(list);
            return this;
        }

        public SharePhotoContent build() { return new SharePhotoContent(new ArrayList<>(photos)); }
    }
}
