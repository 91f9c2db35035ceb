/*
 * Native setters that pass the build version numbers and device settings to the engine, each with
 * the calling Context: default font, language code, platform string and the time-zone offset in
 * seconds from GMT.
 */
package com.calrelin.android.engine;

import android.content.Context;

/**
 * Build and device configuration handed to the native engine at start-up.
 */
public class AppConfigsJNI {
	public static native void setVersionInBuildConfig(Context context, int level, int minor, int fix, int code);
	public static native void setDefaultFontInDeviceConfig(Context context, String fontName);
	public static native void setLangCodeInDeviceConfig(Context context, String langCode);
	public static native void setPlatformInDeviceConfig(Context context, String platform);
	public static native void setTZSecondsFromGMTInDeviceConfig(Context context, int seconds);
}
