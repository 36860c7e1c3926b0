// Stand-in for the Facebook SDK's com.facebook.ProfileTracker (only used as a field type).
package com.facebook;

public abstract class ProfileTracker {
}
