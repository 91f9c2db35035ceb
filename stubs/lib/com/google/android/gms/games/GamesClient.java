/*
 * Stand-in for the Play Games service, written for this project: the player's consent, the
 * achievements and the named saved games are kept in memory. A client connects only once the
 * player has signed in through the sign-in screen.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GamesClient {
    /** The player has let this game use Play Games. */
    public static boolean authorized;
    public static final Map<String, Integer> achievementSteps = new HashMap<String, Integer>();
    public static final Set<String> unlocked = new HashSet<String>();
    /** Saved games: name -> {data, description}. */
    public static final Map<String, String[]> snapshots = new LinkedHashMap<String, String[]>();

    private boolean connected;

    public GamesClient(Activity activity) {
    }

    public boolean connect() {
        connected = authorized;
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.games.SIGN_IN");
    }

    /** The sign-in screen's answer: RESULT_OK means the player agreed. */
    public void onSignInResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            authorized = true;
        }
    }

    public Intent getAchievementsIntent() {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public void incrementAchievement(String id, int steps) {
        Integer before = achievementSteps.get(id);
        achievementSteps.put(id, (before == null ? 0 : before) + steps);
    }

    public void unlockAchievement(String id) {
        unlocked.add(id);
    }

    public void writeSnapshot(String name, String data, String description) {
        snapshots.put(name, new String[] { data, description });
    }

    /** The saved data, or null when nothing is saved under the name. */
    public String readSnapshot(String name) {
        String[] snapshot = snapshots.get(name);
        return snapshot == null ? null : snapshot[0];
    }

    public List<String> listSnapshots() {
        return new ArrayList<String>(snapshots.keySet());
    }

    public void deleteSnapshot(String name) {
        snapshots.remove(name);
    }
}
