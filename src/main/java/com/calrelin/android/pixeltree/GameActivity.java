/*
 * Hosts a native game engine inside an abstract base activity whose subclasses supply store, ad,
 * analytics and login keys. Loading the class pulls in the native libraries and starts the
 * launcher; the constructor and onCreate then fill one shared PlatformContext that the message
 * handler, billing, Play Games, Wayi and surface view all receive. onCreate pushes device facts
 * into the engine and wires Heyzap callbacks that become queued platform events. Lifecycle
 * callbacks, key presses and activity results are forwarded to the engine and managers, and local
 * notifications are scheduled and cancelled through AlarmManager.
 */
package com.calrelin.android.pixeltree;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;

import io.fabric.sdk.android.Fabric;

import com.analytics.core.AnalyticsTracker;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.calrelin.android.engine.AppConfigsJNI;
import com.calrelin.android.engine.DCEngineMsgHandler;
import com.calrelin.android.engine.DirectorJNI;
import com.calrelin.android.engine.IABManager;
import com.calrelin.android.engine.PlatformContext;
import com.calrelin.android.engine.SDCardManager;
import com.calrelin.android.engine.WayiManager;
import com.calrelin.android.farawaykingdom.AlarmReceiver;
import com.calrelin.android.farawaykingdom.GameSurfaceView;
import com.calrelin.android.farawaykingdom.LauncherJNI;
import com.facebook.FacebookSdk;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.velnotro.tree.R;
import com.velnotro.wayisdk.model.LoginFlow;

import java.util.Locale;
import java.util.TimeZone;

import org.fmod.FMODAudioDevice;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameActivity extends Activity
{
    private GLSurfaceView glView; // Use GLSurfaceView

    // FMOD
    private FMODAudioDevice audioDevice = new FMODAudioDevice();

    protected PlatformContext platformContext = new PlatformContext();
    /**
     * Field initializers run in declaration order, so platformContext already exists when the
     * handler is built with it; moving this line above it would pass null.
     */
    private DCEngineMsgHandler msgHandler = new DCEngineMsgHandler(platformContext, this);

    /**
     * Number of alarm request codes cancelAlarms sweeps: codes 0, 1 and 2, which match the type
     * values scheduleAlarm uses as request codes.
     */
    private static int notificationIdCount = 3;

    protected IABManager getIabManager() {
        return platformContext.getIABManager();
    }

    protected PlayGamesManager getPgsManager() {
        return platformContext.getPGSManager();
    }

    /**
     * The abstract getters below are filled in by each game subclass and are read during
     * construction and onCreate.
     */
    protected abstract String getHeyzapPublisherId();

    protected abstract boolean isPgsEnabled();

    public abstract String getAppKey();

    public abstract int getIabRequestCode();

    public abstract String[] getProductIds();

    public abstract String getAnalyticsKey();

    public abstract String getAnalyticsSecret();

    public abstract String getWayiKey();

    public abstract String getWayiSecret();

    static {
        // Libraries load in this order so each one's dependencies are already in the process
        // before it loads; the launcher call after them runs once per process, when the class is
        // first loaded.
        System.loadLibrary("fmodex");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("dcspine");
        System.loadLibrary("dcbox2d");
        System.loadLibrary("dcjsoncpp");
        System.loadLibrary("dclua");
        System.loadLibrary("kingdom");

        LauncherJNI.launch();
    }

    /**
     * Runs before onCreate, so only objects that need no window or context services are made here.
     */
    public GameActivity()
    {
        platformContext.dceMsgHandler = msgHandler;

        // The IAB manager must exist before onCreate calls setup on it.
        IABManager iabManager = new IABManager(platformContext, this);
        platformContext.setIABManager(iabManager);

        // The Play Games manager exists only when enabled, so every later use of getPgsManager is
        // guarded by the same isPgsEnabled check to avoid a null manager.
        if(isPgsEnabled()){
            platformContext.setPGSManager(new PlayGamesManager(this));
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity is read once at creation; isWiFi later decides the Heyzap start flag and
        // whether rewarded ads are prefetched, and is not updated if the network changes.
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // Check for a Wi-Fi connection
        boolean isWiFi = false;
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
        {
            isWiFi = true;
        }

        // Initialize Crashlytics.
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        // Build target and publisher codes come from the native side and are only logged here.
        int target = DirectorJNI.getBuildTarget();
        int pub = DirectorJNI.getBuildPub();

        Log.d("MainActivity", "FK Build Target = " + target);
        Log.d("MainActivity", "FK Build Pub = " + pub);

        if (Build.VERSION.SDK_INT >= 9)
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        platformContext.mainActivity = this;
        platformContext.sdCardMgr = new SDCardManager();
        platformContext.clipboardManager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        glView = new GameSurfaceView(platformContext, this); // Allocate a GLSurfaceView
        // Asks the GL view to keep its EGL context across pauses so the engine's GL resources can
        // survive going to the background.
        glView.setPreserveEGLContextOnPause(true);
        setContentView(glView); // This activity sets to GLSurfaceView
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The horizontal dpi is truncated to an int, so 320.8 becomes 320; density is passed
        // unchanged as a float.
        DirectorJNI.setSystemInfo(platformContext, this.getApplicationContext(), (int)displaymetrics.xdpi, displaymetrics.density);
        // report version to the engine
        int versionLevel = 0, versionMinor = 0, versionFix = 0, versionCode = 0;
        try
        {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            // Example: "1.4.2" gives 1, 4, 2 and "2.0" gives 2, 0, 0; with "1.4b" the major part 1
            // is stored before parsing "4b" throws, so minor and fix stay 0 while versionCode is
            // already set.
            String [] parts = versionName.split("\\."); // String array, each element is text between dots

            versionLevel = (parts.length>=1)?Integer.parseInt(parts[0]):0;
            versionMinor= (parts.length>=2)?Integer.parseInt(parts[1]):0;
            versionFix = (parts.length>=3)?Integer.parseInt(parts[2]):0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached even after a parse failure, so the engine always receives some version, with
        // zeros for parts that could not be read.
        AppConfigsJNI.setVersionInBuildConfig(getApplicationContext(), versionLevel, versionMinor, versionFix, versionCode);

        // set lang code, platform
        String langCode = Locale.getDefault().getLanguage();
        String countryCode = Locale.getDefault().toString();
        // Every Chinese locale is reported as Traditional Chinese
        if ("zh".equals(langCode)) {
            langCode="zh-Hant";
        }
        AppConfigsJNI.setDefaultFontInDeviceConfig(this.getApplicationContext(), "sans");
        AppConfigsJNI.setLangCodeInDeviceConfig(this.getApplicationContext(), langCode);
        AppConfigsJNI.setPlatformInDeviceConfig(this.getApplicationContext(), "android");

        // get timezone
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset leaves out daylight saving and is in milliseconds, so a UTC+8 zone yields
        // 28800 seconds.
        int offset = tz.getRawOffset() / 1000;
        AppConfigsJNI.setTZSecondsFromGMTInDeviceConfig(this.getApplicationContext(), offset);

        // Uses the IAB manager made in the constructor, with the subclass's key, request code and
        // product list.
        getIabManager().setup(getAppKey(), getIabRequestCode(), getProductIds());

        if(isPgsEnabled()) {
            getPgsManager().buildApiClient();
        }
        // Without Wi-Fi, Heyzap does not fetch ads on its own
        HeyzapAds.start(getHeyzapPublisherId(), this, isWiFi?0:1);

        // Both outcomes send the same event name and differ only in the complete flag, with the
        // tag identifying which placement played; if building the JSON fails the event is just not
        // sent.
        IncentivizedAd.setOnIncentiveResultListener(new HeyzapAds.OnIncentiveResultListener() {
            @Override
            public void onIncomplete(String tag) {
                try {
                    JSONObject videoResult = new JSONObject();
                    videoResult.put("complete", false);
                    videoResult.put("tag", tag);
                    DirectorJNI.enqueuePlatformEvent(platformContext, getApplicationContext(), "HEYZAP_REWARDED_AD_FINISHED", videoResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(String tag) {
                try {
                    JSONObject videoResult = new JSONObject();
                    videoResult.put("complete", true);
                    videoResult.put("tag", tag);
                    DirectorJNI.enqueuePlatformEvent(platformContext, getApplicationContext(), "HEYZAP_REWARDED_AD_FINISHED", videoResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Fetch results go to the engine as one event type with a success flag and the tag; the
        // remaining callbacks here do nothing.
        IncentivizedAd.setOnStatusListener(new HeyzapAds.OnStatusListener() {
            @Override
            public void onAvailable(String s) {
                Log.d("IncentivizedAd", "onAvailable - " + s);
                try {
                    JSONObject videoResult = new JSONObject();
                    videoResult.put("success", true);
                    videoResult.put("tag", s);
                    DirectorJNI.enqueuePlatformEvent(platformContext, getApplicationContext(), "HEYZAP_FETCH_REWARDED_AD_RESULT", videoResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailedToFetch(String s) {
                Log.d("IncentivizedAd", "onFailedToFetch - " + s);
                try {
                    JSONObject videoResult = new JSONObject();
                    videoResult.put("success", false);
                    videoResult.put("tag", s);
                    DirectorJNI.enqueuePlatformEvent(platformContext, getApplicationContext(), "HEYZAP_FETCH_REWARDED_AD_RESULT", videoResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onShow(String s) {
                Log.d("Testing FKHeyzap", "onShow = " + s);
                // This begin event carries no payload, unlike the fetch and finish events.
                DirectorJNI.enqueuePlatformEvent(platformContext, getApplicationContext(), "HEYZAP_REWARDED_AD_BEGUN", null);
            }

            @Override
            public void onFailedToShow(String s) {

            }

            @Override
            public void onAudioStarted() {

            }

            @Override
            public void onAudioFinished() {

            }

            @Override
            public void onClick(String s) {

            }

            @Override
            public void onHide(String s) {

            }
        });

		// Two rewarded placements are prefetched only on Wi-Fi; their outcomes come back through
		// onAvailable or onFailedToFetch above.
		if(isWiFi) {
			IncentivizedAd.fetch("hz-rain-now");
			IncentivizedAd.fetch("hz-cash-pigeon");
		}

        // Analytics
        if(getAnalyticsKey() != null) {
            try {
                // If the package lookup fails only the build name is left unset; currencies, item
                // types and initialize still run.
                AnalyticsTracker.configureBuild(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AnalyticsTracker.configureResourceCurrencies(new String[]{"diamond"});
            AnalyticsTracker.configureResourceItemTypes("inapp", "coupon", "reward", "achieve", "speed_up", "unlock", "exchange");
            AnalyticsTracker.initialize(this, getAnalyticsKey(), getAnalyticsSecret());
        }

        FacebookSdk.sdkInitialize(this.getApplicationContext());
        // wayiManager is created only here, and onActivityResult calls it without a null check, so
        // results are expected only after onCreate has run.
        platformContext.wayiManager = new WayiManager(platformContext, this);
        LoginFlow.initSdk(getWayiKey(), getWayiSecret());
        LoginFlow.hideGoogleLogin();
	}

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Lets the billing manager release its resources after the activity itself is torn down.
        getIabManager().onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The engine hears of start before Play Games connects and audio starts.
        DirectorJNI.onStart(platformContext, this.getApplicationContext());

        if(isPgsEnabled()) {
            getPgsManager().connect();
        }
        // This is called when the activity becomes visible and is paired with audioDevice.stop()
        // in onStop.
        audioDevice.start();
    }

    @Override protected void onPause() {
        super.onPause();
        // The GL surface pauses before the engine is told; onResume reverses this, telling the
        // engine first and then resuming the surface.
        glView.onPause();
        DirectorJNI.onPause(platformContext, this.getApplicationContext());
    }

    @Override protected void onStop() {
        super.onStop();
        DirectorJNI.onStop(platformContext, this.getApplicationContext());

        if(isPgsEnabled()) {
            // Matches the connect in onStart, so the Play Games client is connected only while the
            // activity is visible.
            getPgsManager().disconnect();
        }
        audioDevice.stop();
    }
    @Override protected void onRestart() {
        super.onRestart();
        DirectorJNI.onRestart(platformContext, this.getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        DirectorJNI.onResume(platformContext, this.getApplicationContext());
        glView.onResume();
        getIabManager().onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);

        // Only the down action of a key is examined; the super call has already run for every key.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                {
                    // Back is passed to the engine as an event with an empty JSON payload, and the
                    // method still returns false for it.
                    DirectorJNI.enqueuePlatformEvent(platformContext, this.getApplicationContext(), "ANDROID_BACK_BUTTON", new JSONObject());
                    break;
                }
                case KeyEvent.KEYCODE_MENU:
                    // Returning true consumes the menu key; every other key returns false.
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to billing, Play Games when enabled, and Wayi in turn, whatever the
        // request code.
        getIabManager().onActivityResult(requestCode, resultCode, data);
        if(isPgsEnabled()) {
            getPgsManager().handleActivityResult(requestCode, resultCode, data);
        }
        platformContext.wayiManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // HeyzapAds.onBackPressed() closes a showing ad and returns true; otherwise handle back normally.
        if (!HeyzapAds.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public void exitApp() {
        // Finishes this activity together with the activities below it in the task that share its
        // affinity.
        finishAffinity();
    }

    /**
     * title and text go into the intent extras the receiver reads, and badge is passed along as
     * the badge count.
     */
    public void scheduleAlarm(String title, String text, long delayMilliseconds, int badge, int type){

        Intent alarmIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
        alarmIntent.putExtra("alarm_title", title);
        alarmIntent.putExtra("alarm_message", text);
        alarmIntent.putExtra("badgeCount", badge);

        // types 0 and 2 share one notification id, all others use another
        switch(type){
            case 2:
            case 0:{
                alarmIntent.putExtra("notiID", 102);
                break;
            }
            default:{
                alarmIntent.putExtra("notiID", 101);
                break;
            }
        }

        // The request code is the type, and with FLAG_UPDATE_CURRENT a later call for the same
        // type reuses the same PendingIntent with fresh extras, so AlarmManager replaces that
        // type's earlier alarm. For example, type 1 uses request code 1 and notification id 101.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, type, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // With RTC_WAKEUP, AlarmManager reads an absolute wall-clock time in milliseconds since the
        // epoch, so the delay is counted from now.
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMilliseconds, pendingIntent);
    }

    public void cancelAlarms(){
        NotificationManager nMgr = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has already posted before cancelling the alarms that
        // have not fired yet.
        nMgr.cancelAll();

        AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        for(int i = 0; i < notificationIdCount; i++){
            // PendingIntent matching ignores extras, so a bare intent for the receiver with
            // request code i matches the alarm scheduled with type i.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, i, new Intent(getApplicationContext(), AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            alarm.cancel(pendingIntent);
        }
    }
}
