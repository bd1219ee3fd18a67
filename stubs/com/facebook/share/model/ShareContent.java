// Stand-in for the Facebook SDK: the base of everything a ShareDialog can share.
package com.facebook.share.model;

public abstract class ShareContent {

    ShareContent() {
    }
}
