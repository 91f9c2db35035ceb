/*
 * Stand-in for the Heyzap ads SDK, written for this project: no ad network is reached. Fetching
 * makes a tag's ad available; IncentivizedAd shows it and reports to the listeners.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.content.Intent;

public class HeyzapAds {
    /** start() flag: the SDK fetches nothing on its own. */
    public static final int DISABLE_AUTOMATIC_FETCH = 1;

    static boolean started;
    public static int startFlags;

    public interface OnStatusListener {
        void onShow(String tag);
        void onClick(String tag);
        void onHide(String tag);
        void onFailedToShow(String tag);
        void onAvailable(String tag);
        void onFailedToFetch(String tag);
        void onAudioStarted();
        void onAudioFinished();
    }

    public interface OnIncentiveResultListener {
        void onComplete(String tag);
        void onIncomplete(String tag);
    }

    public static void start(String publisherId, Activity activity, int flags) {
        started = publisherId != null && publisherId.length() > 0;
        startFlags = flags;
    }

    /** Closes a showing ad, unwatched, and reports true; false when none shows. */
    public static boolean onBackPressed() {
        return IncentivizedAd.close();
    }

    /** Opens the mediation debug screen. */
    public static void startTestActivity(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "com.heyzap.sdk.ads.MediationTestActivity"));
    }
}
