/*
 * The Android host for running the game on this machine: Robolectric stands in for the device.
 * main() starts the launcher activity the way Android does (the manifest's launcher intent,
 * created, started, resumed), with the engine stand-in in place, and prints what reached the
 * engine. It is not a test; launch() is the same start for the tests.
 */
package com.velnotro.tree.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the launcher activity and runs the main looper until it is idle. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void run() {
        Engine.reset();
        Activity activity = launch().get();
        System.out.println("Started " + activity.getClass().getName() + " (" + activity.getPackageName() + ")");
        System.out.println("Reached the engine:");
        for (String call : Engine.calls) {
            System.out.println("  " + call);
        }
        for (String[] event : Engine.events) {
            System.out.println("  event " + event[0] + " " + event[1]);
        }
    }
}
