// Stand-in for the AdMob ad listener: onAdLoaded, onAdFailedToLoad and onAdClosed, the members
// the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
