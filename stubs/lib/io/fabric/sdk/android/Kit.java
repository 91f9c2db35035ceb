/*
 * Stand-in for Fabric: a kit that Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
