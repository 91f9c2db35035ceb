/*
 * Stand-in for the analytics SDK's configuration entry: build version, currencies, item types and
 * the game's keys are kept in memory.
 */
package com.a.a;

import android.content.Context;

public class c_2 {
    public static String build;
    public static String[] currencies;
    public static String[] itemTypes;
    public static String gameKey;
    public static String secretKey;

    public static void a(String build) {
        c_2.build = build;
    }

    public static void a(String[] currencies) {
        c_2.currencies = currencies;
    }

    public static void b(String... itemTypes) {
        c_2.itemTypes = itemTypes;
    }

    public static void a(Context context, String gameKey, String secretKey) {
        c_2.gameKey = gameKey;
        c_2.secretKey = secretKey;
    }
}
