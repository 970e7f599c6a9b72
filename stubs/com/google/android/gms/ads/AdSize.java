// Stand-in for Google Mobile Ads, which is not served: no ads are fetched or shown.
// An adaptive banner here is as wide as asked, with a height in proportion, 50 to 90 dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationBannerAdSizeWithWidth(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, width / 8)));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
