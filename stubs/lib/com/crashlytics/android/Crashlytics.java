/*
 * Stand-in for Crashlytics (Java crashes); it reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
