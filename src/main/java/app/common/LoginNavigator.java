/*
 * Starts the login mode chooser page from any context.
 */
package app.common;

import android.content.Context;
import android.content.Intent;

import com.prisavan.loginandregister.ChooseLoginModeActivity;

/**
 * 打开登录页
 */
public class LoginNavigator {

    public static void toLogin(Context context) {
        Intent intent = new Intent(context, ChooseLoginModeActivity.class);
        // NEW_TASK lets this start from a context that is not an activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
