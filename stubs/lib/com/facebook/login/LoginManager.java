/*
 * Stand-in for Facebook sign-in: logIn opens the sign-in screen for a result; the result carries
 * the Facebook user id and access token ("user_id", "access_token") when the player signed in.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;

    public interface Callback {
        void onSuccess(String userId, String accessToken);
        void onCancel();
    }

    public static void logIn(Activity activity) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
    }

    /** Takes the sign-in screen's result; any other request code is not its own. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, Callback callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
            callback.onSuccess(data.getStringExtra("user_id"), data.getStringExtra("access_token"));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
