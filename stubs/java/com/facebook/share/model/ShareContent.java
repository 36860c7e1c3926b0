// Stand-in for the Facebook SDK's com.facebook.share.model.ShareContent (common supertype).
package com.facebook.share.model;

public abstract class ShareContent {
}
