// Stand-in for Firebase Dynamic Links, whose service is shut down.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** A short link that was built. */
public class ShortDynamicLink {
    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }
}
