package com.velnotro.wayisdk.update;

import android.app.Activity;

/**
 * Update screen slot of LoginFlow; the game opens no update screen.
 */
public class UpdateActivity extends Activity {
}
