package com.calrelin.android.engine;

import android.content.Context;

import org.json.JSONObject;

/**
 * Entry points of the native game engine (libkingdom). Platform events queue JSON payloads for the
 * engine's next frame; the lifecycle and surface calls mirror the activity and GL thread.
 */
public class DirectorJNI {
	/** Build target of a developer test build, as getBuildTarget reports it. */
	public static final int BUILD_T_DEVTEST = 1;

	public static native int getBuildTarget();
	public static native int getBuildPub();

	public static native void setSystemInfo(PlatformContextBase platformContext, Context context, int dpi, float density);
	public static native void enqueuePlatformEvent(PlatformContextBase platformContext, Context context, String event, JSONObject data);

	public static native void onStart(PlatformContextBase platformContext, Context context);
	public static native void onPause(PlatformContextBase platformContext, Context context);
	public static native void onStop(PlatformContextBase platformContext, Context context);
	public static native void onRestart(PlatformContextBase platformContext, Context context);
	public static native void onResume(PlatformContextBase platformContext, Context context);

	// Called on the GL thread by GameSurfaceView.
	public static native void onSurfaceCreated(PlatformContextBase platformContext, Context context);
	public static native void onSurfaceChanged(PlatformContextBase platformContext, Context context, int width, int height);
	public static native void onDrawFrame(PlatformContextBase platformContext, Context context);
	public static native void onTouch(PlatformContextBase platformContext, Context context, int action, int pointerId, float x, float y);
}
