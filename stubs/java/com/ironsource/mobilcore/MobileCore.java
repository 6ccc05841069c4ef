// Stand-in for the MobileCore ad SDK (not served): init reports each given unit as initialised,
// loadAdUnit reports the unit ready with its trigger, and showInterstitial shows nothing; it
// records the triggers it was asked to show.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileCore {
    public enum AD_UNITS { INTERSTITIAL }

    public enum AD_UNIT_TRIGGER { APP_START, MAIN_MENU, ACTION_START, ACTION_BREAK }

    public enum LOG_TYPE { DEBUG, PRODUCTION }

    public static final List<AD_UNIT_TRIGGER> shown = new ArrayList<AD_UNIT_TRIGGER>();
    static AdUnitEventListener listener;

    public static void setAdUnitEventListener(AdUnitEventListener eventListener) {
        listener = eventListener;
    }

    public static void init(Context context, String hash, LOG_TYPE logType, AD_UNITS... units) {
        for (AD_UNITS unit : units) {
            if (listener != null) {
                listener.onAdUnitEvent(unit, AdUnitEventListener.EVENT_TYPE.AD_UNIT_INIT_SUCCEEDED);
            }
        }
    }

    public static void loadAdUnit(AD_UNITS unit, AD_UNIT_TRIGGER trigger) {
        if (listener != null) {
            listener.onAdUnitEvent(unit, AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY, trigger);
        }
    }

    public static void showInterstitial(Activity activity, AD_UNIT_TRIGGER trigger, Object callback) {
        shown.add(trigger);
    }
}
