/*
 * Stand-in for the Heyzap ads SDK: rewarded video ads. A shown ad plays for AD_LENGTH_MS on the
 * main looper, then completes; closing it before then leaves it incomplete.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IncentivizedAd {
    /**
     * A fixed playing time for every ad, where a real ad's length comes from the ad itself.
     */
    public static final long AD_LENGTH_MS = 30000;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> available = new HashSet<String>();
    private static HeyzapAds.OnStatusListener statusListener;
    private static HeyzapAds.OnIncentiveResultListener resultListener;
    private static String showing;
    private static final Runnable watchedToEnd = new Runnable() {
        public void run() {
            finish(true);
        }
    };

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
        statusListener = listener;
    }

    public static void setOnIncentiveResultListener(HeyzapAds.OnIncentiveResultListener listener) {
        resultListener = listener;
    }

    public static void fetch(final String tag) {
        handler.post(new Runnable() {
            public void run() {
                // Any tag becomes available once start got a non-empty publisher id; the real SDK
                // fetches from ad networks and can fail for other reasons.
                if (HeyzapAds.started) {
                    available.add(tag);
                    if (statusListener != null) statusListener.onAvailable(tag);
                } else if (statusListener != null) {
                    statusListener.onFailedToFetch(tag);
                }
            }
        });
    }

    public static boolean isAvailable(String tag) {
        return available.contains(tag);
    }

    public static void display(Activity activity, String tag) {
        if (showing != null || !available.remove(tag)) {
            if (statusListener != null) statusListener.onFailedToShow(tag);
            return;
        }
        showing = tag;
        if (statusListener != null) statusListener.onShow(tag);
        handler.postDelayed(watchedToEnd, AD_LENGTH_MS);
    }

    static boolean close() {
        if (showing == null) {
            return false;
        }
        handler.removeCallbacks(watchedToEnd);
        finish(false);
        return true;
    }

    private static void finish(boolean complete) {
        String tag = showing;
        showing = null;
        if (statusListener != null) statusListener.onHide(tag);
        if (resultListener != null) {
            if (complete) resultListener.onComplete(tag);
            else resultListener.onIncomplete(tag);
        }
    }
}
