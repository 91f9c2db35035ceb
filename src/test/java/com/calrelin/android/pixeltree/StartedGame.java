package com.calrelin.android.pixeltree;

import android.app.Activity;

import com.velnotro.tree.host.Start;

import org.robolectric.android.controller.ActivityController;

/**
 * The game activity started as the README starts it, and the engine's calls into it.
 */
abstract class StartedGame {
    ActivityController<Activity> controller;
    GameActivity activity;

    void launch() {
        controller = Start.launch();
        activity = (GameActivity) controller.get();
    }

    /** A call as the engine makes it, with the activity as its context. */
    String call(String cmd, String params) {
        return activity.platformContext.jniHelperCall(activity, "{\"cmd\":\"" + cmd + "\",\"params\":" + params + "}");
    }
}
