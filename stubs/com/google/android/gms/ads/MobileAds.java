// Stand-in for the Google Mobile Ads SDK, which can't be had here: no network, nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing here; the real SDK starts its setup.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
