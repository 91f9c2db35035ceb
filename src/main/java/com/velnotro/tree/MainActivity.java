package com.velnotro.tree;

import com.calrelin.android.pixeltree.GameActivity;

/**
 * The game's launcher activity: the keys and product ids of this build.
 */
public class MainActivity extends GameActivity {

    /** Request code of the in-app billing flow; the SDK screens use 0, 1 and 2. */
    private static final int IAB_REQUEST_CODE = 10001;

    @Override
    protected String getHeyzapPublisherId() {
        return "YOUR_HEYZAP_PUBLISHER_ID";
    }

    @Override
    protected boolean isPgsEnabled() {
        // A constant: GameActivity's constructor asks before this class's fields exist.
        return true;
    }

    @Override
    public String getAppKey() {
        return "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    }

    @Override
    public int getIabRequestCode() {
        return IAB_REQUEST_CODE;
    }

    @Override
    public String[] getProductIds() {
        return new String[] { "com.velnotro.tree.diamond_100", "com.velnotro.tree.diamond_550", "com.velnotro.tree.diamond_1200" };
    }

    @Override
    public String getAnalyticsKey() {
        return "YOUR_ANALYTICS_GAME_KEY";
    }

    @Override
    public String getAnalyticsSecret() {
        return "YOUR_ANALYTICS_SECRET_KEY";
    }

    @Override
    public String getWayiKey() {
        return "YOUR_WAYI_CLIENT_ID";
    }

    @Override
    public String getWayiSecret() {
        return "YOUR_WAYI_CLIENT_SECRET";
    }
}
