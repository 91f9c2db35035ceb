/*
 * Stand-in for Crashlytics NDK (native crashes); it reports nothing.
 */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
