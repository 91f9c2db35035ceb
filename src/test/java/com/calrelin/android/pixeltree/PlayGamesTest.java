/*
 * Robolectric tests of the game's Play Games commands. Each test launches the activity through
 * StartedGame, sends commands as the engine's JSON calls, and checks either the returned JSON or
 * the events Engine records, alongside the static state of GamesClient. Sign-in is driven by
 * answering the sign-in screen with receiveResult, and stop and restart are driven through the
 * controller. Because GamesClient and Engine keep static state, reset has to run before each test.
 */
package com.calrelin.android.pixeltree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.GamesClient;
import com.velnotro.tree.host.Engine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest extends StartedGame {

    /**
     * Clears the static state so achievement steps, unlocks and snapshots from an earlier test
     * cannot leak into this one; tests that need the sign-in screen set authorized to false before
     * launching.
     */
    @Before
    public void reset() {
        Engine.reset();
        GamesClient.authorized = true;
        GamesClient.achievementSteps.clear();
        GamesClient.unlocked.clear();
        GamesClient.snapshots.clear();
    }

    @Test
    public void signInResolvesThroughTheActivityResultAndStopDisconnects() throws Exception {
        GamesClient.authorized = false;
        launch();
        // With authorization off, launching starts the sign-in screen for a result, and the test
        // keeps its intent so it can answer it later.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SIGN_IN", signIn.intent.getAction());
        controller.pause().stop().restart();
        // Stopping and restarting while that sign-in is still unanswered does not start a second
        // sign-in screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(new JSONObject(call("pgsShowAchieveUI", "{}")).getBoolean("success"));

        // Results under request codes 0 and 2 are not taken as the sign-in answer, so the
        // achievements screen still fails below.
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        assertFalse(new JSONObject(call("pgsShowAchieveUI", "{}")).getBoolean("success"));

        // Answering the kept sign-in intent with RESULT_OK is what connects, and only after it
        // does the achievements command succeed and start its screen.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        assertTrue(new JSONObject(call("pgsShowAchieveUI", "{}")).getBoolean("success"));
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Stop disconnects, so the command fails; restart reconnects without the test answering
        // any sign-in screen.
        controller.pause().stop();
        assertFalse(new JSONObject(call("pgsShowAchieveUI", "{}")).getBoolean("success"));
        controller.restart();
        assertTrue(new JSONObject(call("pgsShowAchieveUI", "{}")).getBoolean("success"));
    }

    @Test
    public void declinedSignInIsNotAskedAgainAndNoManagerMeansNoAchievements() throws Exception {
        GamesClient.authorized = false;
        launch();
        // A cancelled first sign-in is remembered: after stop and restart no sign-in screen is
        // started again.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        controller.pause().stop().restart();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // With no manager set, the command returns exactly {"success":false} as its string.
        activity.platformContext.setPGSManager(null);
        assertEquals("{\"success\":false}", call("pgsShowAchieveUI", "{}"));
    }

    @Test
    public void achievementReportsFollowTheStepRules() {
        launch();
        // Progress reports add their steps: 3 + 4 + 0 gives the 7 asserted for grow, so a zero
        // step leaves the total as it was.
        call("pgsReportAchieve", "{\"achieveID\":\"grow\",\"progress\":true,\"step\":3}");
        call("pgsReportAchieve", "{\"achieveID\":\"grow\",\"progress\":true,\"step\":4}");
        call("pgsReportAchieve", "{\"achieveID\":\"grow\",\"progress\":true,\"step\":0}");
        // A non-progress report unlocks only at step 100; step 99 leaves harvest locked, which the
        // empty unlocked set confirms.
        call("pgsReportAchieve", "{\"achieveID\":\"harvest\",\"progress\":false,\"step\":99}");
        assertEquals(Integer.valueOf(7), GamesClient.achievementSteps.get("grow"));
        assertTrue(GamesClient.unlocked.isEmpty());
        call("pgsReportAchieve", "{\"achieveID\":\"harvest\",\"progress\":false,\"step\":100}");
        assertTrue(GamesClient.unlocked.contains("harvest"));
    }

    @Test
    public void savedGamesAreWrittenLoadedListedAndCleared() throws Exception {
        launch();
        // saveData is itself a JSON string, so its quotes are escaped twice, once for Java and
        // once inside the params JSON.
        call("pgsSaveGame", "{\"saveName\":\"slot1\",\"saveData\":\"{\\\"lv\\\":3}\",\"saveDesc\":\"第 3 關\",\"isPausing\":false}");
        call("pgsSaveGame", "{\"saveName\":\"auto\",\"saveData\":\"{\\\"lv\\\":4}\",\"saveDesc\":\"自動\",\"isPausing\":true}");
        // Each snapshot is kept as its data followed by its description, the non-ASCII description
        // unchanged.
        assertArrayEquals(new String[] { "{\"lv\":3}", "第 3 關" }, GamesClient.snapshots.get("slot1"));
        // Index 1 is the result of the second, pausing save, which also reports success.
        assertTrue(Engine.events("PGS_SAVE_GAME_RESULT").get(1).getBoolean("success"));

        call("pgsLoadGame", "{\"saveName\":\"slot1\"}");
        JSONObject loaded = Engine.events("PGS_LOAD_GAME_RESULT").get(0);
        assertTrue(loaded.getBoolean("success"));
        assertEquals("{\"lv\":3}", loaded.getString("saveData"));
        // Loading a name that was never saved gives a second load result with success false.
        call("pgsLoadGame", "{\"saveName\":\"never\"}");
        assertFalse(Engine.events("PGS_LOAD_GAME_RESULT").get(1).getBoolean("success"));

        call("pgsSaveGamesList", "{}");
        // Names come back in the order the saves were made.
        assertEquals("[\"slot1\",\"auto\"]", Engine.events("PGS_SAVE_GAMES_LIST").get(0).getJSONArray("names").toString());
        call("pgsSaveGamesClear", "{}");
        assertTrue(Engine.events("PGS_SAVE_GAMES_CLEAR_RESULT").get(0).getBoolean("success"));
        assertTrue(GamesClient.snapshots.isEmpty());

        // After stop the client is disconnected: both the save and the list report failure, and
        // nothing is written.
        controller.pause().stop();
        call("pgsSaveGame", "{\"saveName\":\"slot1\",\"saveData\":\"x\",\"saveDesc\":\"d\",\"isPausing\":true}");
        call("pgsSaveGamesList", "{}");
        assertFalse(Engine.events("PGS_SAVE_GAME_RESULT").get(2).getBoolean("success"));
        assertFalse(Engine.events("PGS_SAVE_GAMES_LIST").get(1).getBoolean("success"));
        assertTrue(GamesClient.snapshots.isEmpty());
    }
}
