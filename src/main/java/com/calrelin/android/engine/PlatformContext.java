/*
 * Bridges string commands from the engine's native side to Android services: app control,
 * achievements and saved games, reward-video ads, scheduled notifications, event analytics and
 * file downloads. Each command first goes through the base class's `handleJniHelperCall`, then
 * through the branches here, and both add to one shared result object. Commands that have no
 * answer leave that object empty. Downloads run on their own thread and report back by queuing a
 * platform event through `DirectorJNI` rather than by returning a value.
 */
package com.calrelin.android.engine;

import android.content.Context;
import android.os.Bundle;

import com.analytics.core.AnalyticsTracker;
import com.analytics.core.ResourceFlowType;
import com.calrelin.android.pixeltree.GameActivity;
import com.calrelin.android.pixeltree.PlayGamesManager;
import com.facebook.appevents.AppEventsLogger;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The `iabManager` set and read here is the field declared in the base class, so the base's
 * purchase commands use whatever manager is installed through `setIABManager`.
 */
public class PlatformContext extends PlatformContextBase {

	/**
	 * Stays null until `setPGSManager` is called; only the achievement branches below check it for
	 * null before use.
	 */
	protected PlayGamesManager pgsManager;
	
	public void setIABManager( IABManager mgr ) {
		iabManager = mgr;
	}
	
	public IABManager getIABManager() {
		return iabManager;
	}
	
	public void setPGSManager( PlayGamesManager mgr ){
		pgsManager = mgr;
	}
	
	public PlayGamesManager getPGSManager() {
		return pgsManager;
	}
	
	/**
	 * The base class fills `ret` first, so a command handled there, such as `openURL`, still comes
	 * back with its keys. None of the names tested below is also tested in the base, so each
	 * command is handled once.
	 */
	public JSONObject handleJniHelperCall(final Context context, final String cmd, final JSONObject params) throws JSONException {
		JSONObject ret = super.handleJniHelperCall(context, cmd, params);
		if( "quitApp".equals(cmd) ) {
			((GameActivity)mainActivity).exitApp();
		}
		else if( "pgsShowAchieveUI".equals(cmd) ) {
			// Without a manager the caller still gets an answer, with `success` false, rather than
			// an empty object.
			if( pgsManager != null ) {
				ret.put("success", pgsManager.showAchievements());
			}
			else {
				ret.put("success", false);
			}
		}
		else if( "pgsReportAchieve".equals(cmd) ) {
			String achieveID = params.getString("achieveID");
			boolean progress = params.getBoolean("progress");
			int step = params.getInt("step");
			
			if( pgsManager!=null ) {
				// Progress reports pass `step` as an increment and skip zero or negative values. A
				// non-progress report unlocks the achievement only once `step` reaches 100; for
				// example, `step` 99 does nothing.
				if( progress ) {
					if( step>0 ) pgsManager.reportAchievement(achieveID, step);
				}
				else {
					if( step>=100 ) pgsManager.finishAchievement(achieveID);
				}
			}
		}
		else if( "pgsSaveGame".equals(cmd) ) {
			// All four keys are required: `getString` and `getBoolean` throw `JSONException` when
			// a key is absent, and `jniHelperCall` then answers with an empty string.
			String saveName = params.getString("saveName");
			String saveData = params.getString("saveData");
			String saveDesc = params.getString("saveDesc");
			boolean isPausing = params.getBoolean("isPausing");
			pgsManager.saveToSnapshot(saveName, saveData, saveDesc, isPausing);
		}
		else if( "pgsLoadGame".equals(cmd) ) {
			String saveName = params.getString("saveName");
			pgsManager.loadFromSnapshot( saveName );
		}
		else if( "pgsSaveGamesList".equals(cmd) ) {
			pgsManager.listSnapshots();
		}
		else if( "pgsSaveGamesClear".equals(cmd) ) {
			pgsManager.clearSnapshots();
		}
		else if( "heyzapPlayRewardVideo".equals(cmd) ) {
			// Despite the command name, this only starts fetching an ad for the tag;
			// `heyzapPlayRewardVideo(String)` below shows it once it is available.
			IncentivizedAd.fetch(params.getString("tag"));
		}
		else if( "sendNotification".equals(cmd) ) {
		     // The values are read and passed through unchanged; `timeInMillis` is a long, so
		     // callers can send full millisecond timestamps.
		     String title = params.getString("title");
		     String msg = params.getString("msg");
		     long timeInMillis = params.getLong("timeInMillis");
		     int badgeCount = params.getInt("badgeCount");
		     int notiType = params.getInt("notiType");
		     ((GameActivity)this.mainActivity).scheduleAlarm(title, msg, timeInMillis, badgeCount, notiType);
		}
		else if( "clearNotification".equals(cmd) ) {
		     ((GameActivity)this.mainActivity).cancelAlarms();
		}
		else if( "DISABLED_FOR_WAYI_logEvent".equals(cmd) ) {

			// This branch runs only for the exact command string it tests.
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			
			String eventName = params.getString("eventName");
			
			// A value and parameters are logged only when both keys are present; if either is
			// missing, just the event name is logged.
			if( params.has("valueToSum") && params.has("evtParams") ) {
				double valueToSum = params.getDouble("valueToSum");
			    Bundle evtParams = new Bundle();
				JSONObject evtObj = params.getJSONObject("evtParams");
				Iterator<String> it = evtObj.keys();
				// Every parameter value is put into the `Bundle` as a string, whatever its JSON
				// type.
				while( it.hasNext() ) {
					String k = it.next();
					evtParams.putString(k, evtObj.getString(k));
				}
				logger.logEvent(eventName, valueToSum, evtParams);
			}
			else {
				logger.logEvent(eventName);
			}

		}
		else if( "GA_LogEvent".equals(cmd) ) {
			
			String eventID  =  params.getString("eventID");
			double valueToSum = params.getDouble("valueToSum");

			// A value of exactly 0 selects the call with no value, so a zero cannot be reported as
			// a valued event.
			if( valueToSum == 0 ) {
				AnalyticsTracker.logDesignEvent(eventID);
			}
			else {
				AnalyticsTracker.logDesignEventWithValue(eventID, valueToSum);
			}
			
		}
		else if( "GA_LogEventInApp".equals(cmd) ) {

			String productID  =  params.getString("productID");
			int cents = params.getInt("cents");

			// Currency, item type and cart type are fixed here, so callers supply only the product
			// and the amount in cents.
			AnalyticsTracker.logBusinessEvent("USD", cents, "diamond", productID, "InApp");
			
		}
		else if( "GA_LogEventResAdd".equals(cmd) ) {
			
			String resource =  params.getString("resource");
			int amount = params.getInt("amount");
			String itemType =  params.getString("itemType");
			String itemID = params.getString("itemID");

			// Gains use `Source` and spending uses `Sink`; otherwise this branch and the next are
			// identical.
			AnalyticsTracker.logResourceEvent(ResourceFlowType.Source, resource, amount, itemType, itemID);
		}
		else if( "GA_LogEventResSpend".equals(cmd) ) {
			
			String resource =  params.getString("resource");
			int amount = params.getInt("amount");
			String itemType =  params.getString("itemType");
			String itemID = params.getString("itemID");

			AnalyticsTracker.logResourceEvent(ResourceFlowType.Sink, resource, amount, itemType, itemID);
		}
		
		return ret;
	}
	
    public void saveScreenShot(Context context, final String path) {
    	
    }
	
	/**
	 * Returns at once; the download runs on a new thread, and completion is reported only through
	 * the queued `FILE_URL_SAVED` or `FILE_URL_SAVE_FAILED` event.
	 */
	public void loadFileFromURL(final Context context, final String url, final String filePath) {

		new Thread() {
			public void run() {

				// Built before the download so that both the success event and the failure event
				// carry the same `url` and `filePath`.
				JSONObject eventData = new JSONObject();
				try {
					eventData.put("url", url);
					eventData.put("filePath", filePath);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				InputStream in = null;
				FileOutputStream out = null;
				try 
				{
					URL urlObj = new URL(url);
					in = urlObj.openStream();
					// `MODE_PRIVATE` writes into the app's own files directory and replaces any
					// existing file of that name, so `filePath` is a name relative to that
					// directory.
					out = context.openFileOutput(filePath, Context.MODE_PRIVATE);

					byte[] b = new byte[1024];

					int count;

					// Copies in chunks of up to 1024 bytes until `read` returns -1 at end of
					// stream.
					while ((count = in.read(b)) != -1) {
						out.write(b, 0, count);
					}
					in.close();
					out.close();
					DirectorJNI.enqueuePlatformEvent(PlatformContext.this, context, "FILE_URL_SAVED", eventData);
				} 
				catch (Exception e) 
				{
					// Any failure, including a malformed URL, a network error or a write error,
					// yields the failure event; a partly written file may be left behind.
					DirectorJNI.enqueuePlatformEvent(PlatformContext.this, context, "FILE_URL_SAVE_FAILED", eventData);
				}
				finally
				{
					// Closes whichever streams were opened on every path; errors while closing are
					// ignored.
					try {
						if (in != null) in.close();
						if (out != null) out.close();
					} catch (Exception e) {
					}
				}
			}
			
		}.start();

	}
	
	public void logEvent(final Context context, final String event) {		
	}
	
	public void logEvent(final Context context, final String event, String[] keys, String[] values) {

		HashMap<String, String> map = new HashMap<String, String>();
		
		for( int i=0;i<keys.length;i++ ) {
			map.put(keys[i], values[i]);
		}
		
	}

	public void heyzapOpenDebug() {
		HeyzapAds.startTestActivity(mainActivity);
	}
	
	/**
	 * Shows the ad only if a fetch, such as the one started by the `heyzapPlayRewardVideo`
	 * command, has made it available; `false` tells the caller nothing was shown.
	 */
	public boolean heyzapPlayRewardVideo(String tag) {
		
		if( IncentivizedAd.isAvailable(tag) ) {
			IncentivizedAd.display(mainActivity, tag);
			return true;
		}
		else {
			return false;
		}
		
	}
	
	public boolean isHeyzapRewardVideoAvail(String tag) {
		return IncentivizedAd.isAvailable(tag);
	}

}
