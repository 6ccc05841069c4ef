// Stand-in for the AdMob interstitial: a(String) sets the unit id, a(a_2) the listener, a(c_2)
// loads and tells the listener that the ad loaded, a() shows it (the stand-in shows nothing and
// counts the shows).
package com.google.android.gms.ads;

import android.content.Context;

public class e_2 {
    public static int shown;
    String unitId;
    a_2 listener;

    public e_2(Context context) {
    }

    public void a(String unitId) {
        this.unitId = unitId;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        if (listener != null) {
            listener.a();
        }
    }

    public void a() {
        shown++;
    }
}
