/*
 * Stand-in for GrowingIO's marker annotation (an analytics SDK that no registry serves).
 */
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {
}
