/*
 * Stand-in for the analytics SDK's event tracker: each event is kept in memory as one line of its
 * kind and fields, nothing is sent.
 */
package com.analytics.core;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTracker {
    public static final List<String> events = new ArrayList<String>();

    public static void logDesignEvent(String eventId) {
        events.add("design " + eventId);
    }

    public static void logDesignEventWithValue(String eventId, double value) {
        events.add("design " + eventId + " " + value);
    }

    public static void logBusinessEvent(String currency, int amount, String itemType, String itemId, String cartType) {
        events.add("business " + currency + " " + amount + " " + itemType + " " + itemId + " " + cartType);
    }

    public static void logResourceEvent(ResourceFlowType flowType, String currency, float amount, String itemType, String itemId) {
        events.add("resource " + flowType + " " + currency + " " + amount + " " + itemType + " " + itemId);
    }
}
