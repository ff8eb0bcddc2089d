/* Stand-in for the Google Mobile Ads SDK (not served by Maven Central): a native ad's main image. */
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {
    Drawable getMainImage();
}
