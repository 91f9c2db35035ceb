/*
 * Stand-in for Facebook app events: logged events are kept in memory, nothing is sent.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static final class Logged {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        Logged(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }
    }

    /**
     * Not part of the real SDK: one list shared by all loggers and never cleared here.
     */
    public static final List<Logged> logged = new ArrayList<Logged>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logged.add(new Logged(eventName, null, null));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        logged.add(new Logged(eventName, valueToSum, parameters));
    }
}
