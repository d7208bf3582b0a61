/*
 * Stands in for the Umeng share SDK's com.umeng.socialize.media.UMImage: an image to share, from a
 * URL or a drawable resource.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;
    private final int resource;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resource = 0;
    }

    public UMImage(Context context, int resource) {
        this.url = null;
        this.resource = resource;
    }

    /** The image's URL (null for a resource image). */
    public String toUrl() {
        return url;
    }

    /** The image's drawable resource (0 for a URL image). */
    public int getResource() {
        return resource;
    }
}
