package com.calrelin.android.engine;

/**
 * Held by the platform context for the engine; it keeps no state of its own.
 */
public class SDCardManager {
}
