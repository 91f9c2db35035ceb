package com.calrelin.android.farawaykingdom;

/**
 * Starts the native engine once its libraries are loaded.
 */
public class LauncherJNI {
	public static native void launch();
}
