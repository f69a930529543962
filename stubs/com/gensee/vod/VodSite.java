/*
 * Stand-in for Gensee's VOD SDK (not served by any registry), whose release() frees the SDK's
 * playback and download resources when the app exits. Nothing is held here.
 */
package com.gensee.vod;

public class VodSite {

    public static void release() {
    }
}
