/*
 * Stand-in for the 'Shadow' ad library (not served by any registry), which lays web and banner
 * ads over a screen. No ads are shown here.
 */
package com.shadow.lib;

import android.app.Activity;

public class Shadow {
    private static final Shadow instance = new Shadow();

    public static Shadow sharedInstance() {
        return instance;
    }

    public void showWebView(Activity activity) {
    }

    public void showBanner(Activity activity) {
    }
}
