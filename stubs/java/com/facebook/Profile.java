// Stand-in for the Facebook SDK's com.facebook.Profile: present while a token is current.
package com.facebook;

public final class Profile {
    private Profile() {}

    public static Profile getCurrentProfile() {
        return AccessToken.getCurrentAccessToken() == null ? null : new Profile();
    }
}
