/*
 * Stand-in for the native game engine (libkingdom and the libraries loaded before it), for runs
 * under Robolectric: shadows replace the engine's JNI entry points and record what reaches the
 * engine, so a run or a test can read it. Clear it with reset() before each test.
 */
package com.velnotro.tree.host;

import android.content.Context;

import com.calrelin.android.engine.AppConfigsJNI;
import com.calrelin.android.engine.DirectorJNI;
import com.calrelin.android.engine.HttpNetSender;
import com.calrelin.android.engine.PlatformContextBase;
import com.calrelin.android.farawaykingdom.LauncherJNI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * DirectorJNI and LauncherJNI declare these methods native, so on a device they run engine code,
 * but these shadows run none of it: each call adds one line to calls or events, getBuildTarget
 * answers whatever buildTarget holds, and getBuildPub always answers 0. The lists are synchronized
 * because the engine's surface calls come from the GL thread; events(name) also locks while it
 * reads.
 */
public class Engine {
    /** Configuration, lifecycle, surface and HTTP callbacks, one line each, in arrival order. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** Platform events: the event name and its JSON ("null" for none). */
    public static final List<String[]> events = Collections.synchronizedList(new ArrayList<String[]>());
    /** What getBuildTarget answers. */
    public static int buildTarget = 0;

    public static void reset() {
        calls.clear();
        events.clear();
        buildTarget = 0;
    }

    /** The data of each event with this name, oldest first. */
    public static List<JSONObject> events(String name) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (events) {
            for (String[] event : events) {
                if (event[0].equals(name)) {
                    try {
                        found.add(event[1].equals("null") ? null : new JSONObject(event[1]));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return found;
    }

    @Implements(DirectorJNI.class)
    public static class Director {
        @Implementation
        protected static int getBuildTarget() {
            return buildTarget;
        }

        @Implementation
        protected static int getBuildPub() {
            return 0;
        }

        @Implementation
        protected static void setSystemInfo(PlatformContextBase platformContext, Context context, int dpi, float density) {
            calls.add("setSystemInfo " + dpi + " " + density);
        }

        @Implementation
        protected static void enqueuePlatformEvent(PlatformContextBase platformContext, Context context, String event, JSONObject data) {
            events.add(new String[] { event, String.valueOf(data) });
        }

        @Implementation
        protected static void onStart(PlatformContextBase platformContext, Context context) {
            calls.add("onStart");
        }

        @Implementation
        protected static void onPause(PlatformContextBase platformContext, Context context) {
            calls.add("onPause");
        }

        @Implementation
        protected static void onStop(PlatformContextBase platformContext, Context context) {
            calls.add("onStop");
        }

        @Implementation
        protected static void onRestart(PlatformContextBase platformContext, Context context) {
            calls.add("onRestart");
        }

        @Implementation
        protected static void onResume(PlatformContextBase platformContext, Context context) {
            calls.add("onResume");
        }

        @Implementation
        protected static void onSurfaceCreated(PlatformContextBase platformContext, Context context) {
            calls.add("onSurfaceCreated");
        }

        @Implementation
        protected static void onSurfaceChanged(PlatformContextBase platformContext, Context context, int width, int height) {
            calls.add("onSurfaceChanged " + width + "x" + height);
        }

        @Implementation
        protected static void onDrawFrame(PlatformContextBase platformContext, Context context) {
            calls.add("onDrawFrame");
        }

        @Implementation
        protected static void onTouch(PlatformContextBase platformContext, Context context, int action, int pointerId, float x, float y) {
            calls.add("onTouch " + action + " " + pointerId + " " + x + "," + y);
        }
    }

    @Implements(AppConfigsJNI.class)
    public static class AppConfigs {
        @Implementation
        protected static void setVersionInBuildConfig(Context context, int level, int minor, int fix, int code) {
            calls.add("version " + level + "." + minor + "." + fix + " (" + code + ")");
        }

        @Implementation
        protected static void setDefaultFontInDeviceConfig(Context context, String fontName) {
            calls.add("font " + fontName);
        }

        @Implementation
        protected static void setLangCodeInDeviceConfig(Context context, String langCode) {
            calls.add("lang " + langCode);
        }

        @Implementation
        protected static void setPlatformInDeviceConfig(Context context, String platform) {
            calls.add("platform " + platform);
        }

        @Implementation
        protected static void setTZSecondsFromGMTInDeviceConfig(Context context, int seconds) {
            calls.add("tz " + seconds);
        }
    }

    @Implements(LauncherJNI.class)
    public static class Launcher {
        @Implementation
        protected static void launch() {
            calls.add("launch");
        }
    }

    @Implements(HttpNetSender.class)
    public static class Http {
        @Implementation
        protected static void responseReceived(int requestID, String response) {
            calls.add("responseReceived " + requestID + " " + response);
        }

        @Implementation
        protected static void responseFailed(int requestID, String response) {
            calls.add("responseFailed " + requestID + " " + response);
        }
    }
}
