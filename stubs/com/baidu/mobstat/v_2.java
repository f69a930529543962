/*
 * Stand-in for a class of Baidu Mobile Stats (a statistics SDK that no registry serves), called
 * once when the app starts. It records nothing.
 */
package com.baidu.mobstat;

import android.app.Activity;

public class v_2 {

    public static void a(Activity activity) {
    }
}
