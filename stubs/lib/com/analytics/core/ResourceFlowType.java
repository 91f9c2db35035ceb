/*
 * Stand-in for the analytics SDK: a resource gained (Source) or spent (Sink).
 */
package com.analytics.core;

public enum ResourceFlowType {
    Source, Sink
}
