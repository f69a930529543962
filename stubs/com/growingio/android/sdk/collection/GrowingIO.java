/*
 * Stand-in for GrowingIO's collector (an analytics SDK that no registry serves): the user id and
 * tracked events go nowhere.
 */
package com.growingio.android.sdk.collection;

public class GrowingIO {
    private static final GrowingIO instance = new GrowingIO();

    public static GrowingIO getInstance() {
        return instance;
    }

    public void setUserId(String userId) {
    }

    public void clearUserId() {
    }

    public void track(String event) {
    }
}
