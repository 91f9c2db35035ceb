/*
 * Stand-in for the analytics SDK: the configuration (build version, currencies, item types and
 * the game's keys) and each event are kept in memory, an event as one line of its kind and fields;
 * nothing is sent.
 */
package com.analytics.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTracker {
    public static final List<String> events = new ArrayList<String>();
    public static String build;
    public static String[] currencies;
    public static String[] itemTypes;
    public static String gameKey;
    public static String secretKey;

    public static void configureBuild(String build) {
        AnalyticsTracker.build = build;
    }

    public static void configureResourceCurrencies(String[] currencies) {
        AnalyticsTracker.currencies = currencies;
    }

    public static void configureResourceItemTypes(String... itemTypes) {
        AnalyticsTracker.itemTypes = itemTypes;
    }

    public static void initialize(Context context, String gameKey, String secretKey) {
        AnalyticsTracker.gameKey = gameKey;
        AnalyticsTracker.secretKey = secretKey;
    }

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
