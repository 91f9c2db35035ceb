package com.calrelin.android.pixeltree;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.calrelin.android.engine.DirectorJNI;
import com.google.android.gms.games.GamesClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's Play Games client: sign-in, achievements and saved games. Save results reach the
 * engine as PGS_* platform events, each with "success".
 */
public class PlayGamesManager {
	/** Request codes of the sign-in and achievements screens; the SDK screens use 0, 1 and 2. */
	static final int RC_SIGN_IN = 9001;
	static final int RC_ACHIEVEMENTS = 9002;

	private final Activity activity;
	private GamesClient client;
	/** Set when the player turned sign-in down, so onStart does not ask again. */
	private boolean signInDeclined;
	/** Set while the sign-in screen is open: Android restarts the game before its answer arrives. */
	private boolean signInShown;

	public PlayGamesManager(Activity activity) {
		this.activity = activity;
	}

	public void buildApiClient() {
		client = new GamesClient(activity);
	}

	/** A player who has not granted access yet is shown the sign-in screen once. */
	public void connect() {
		if (!client.connect() && !signInDeclined && !signInShown) {
			signInShown = true;
			activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
		}
	}

	public void disconnect() {
		client.disconnect();
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_SIGN_IN) {
			return;
		}
		signInShown = false;
		if (resultCode == Activity.RESULT_OK) {
			client.onSignInResult(resultCode);
			client.connect();
		} else {
			signInDeclined = true;
		}
	}

	public boolean showAchievements() {
		if (client == null || !client.isConnected()) {
			return false;
		}
		activity.startActivityForResult(client.getAchievementsIntent(), RC_ACHIEVEMENTS);
		return true;
	}

	public void reportAchievement(String achievementId, int steps) {
		if (client.isConnected()) {
			client.incrementAchievement(achievementId, steps);
		}
	}

	public void finishAchievement(String achievementId) {
		if (client.isConnected()) {
			client.unlockAchievement(achievementId);
		}
	}

	/** isPausing only changes the log: the save is written the same way. */
	public void saveToSnapshot(String saveName, String saveData, String saveDesc, boolean isPausing) {
		boolean success = client.isConnected();
		if (success) {
			client.writeSnapshot(saveName, saveData, saveDesc);
			Log.d("PlayGamesManager", "saved " + saveName + (isPausing ? " while pausing" : ""));
		}
		send("PGS_SAVE_GAME_RESULT", result(success, "saveName", saveName));
	}

	public void loadFromSnapshot(String saveName) {
		String data = client.isConnected() ? client.readSnapshot(saveName) : null;
		JSONObject result = result(data != null, "saveName", saveName);
		put(result, "saveData", data);
		send("PGS_LOAD_GAME_RESULT", result);
	}

	public void listSnapshots() {
		boolean success = client.isConnected();
		send("PGS_SAVE_GAMES_LIST", result(success, "names", success ? new JSONArray(client.listSnapshots()) : new JSONArray()));
	}

	public void clearSnapshots() {
		boolean success = client.isConnected();
		if (success) {
			for (String name : client.listSnapshots()) {
				client.deleteSnapshot(name);
			}
		}
		send("PGS_SAVE_GAMES_CLEAR_RESULT", result(success, null, null));
	}

	private void send(String event, JSONObject result) {
		DirectorJNI.enqueuePlatformEvent(((GameActivity) activity).platformContext, activity.getApplicationContext(), event, result);
	}

	private static JSONObject result(boolean success, String key, Object value) {
		JSONObject result = new JSONObject();
		put(result, "success", success);
		if (key != null) {
			put(result, key, value);
		}
		return result;
	}

	private static void put(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
