// Stand-in for Google Mobile Ads: no ads are shown and no server is asked.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
