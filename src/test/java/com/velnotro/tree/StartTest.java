/*
 * Launches the host's launcher activity and checks, through the calls recorded by the static
 * Engine, that it ends up as MainActivity and has passed version, language, platform, time zone
 * and system info to the engine before onResume, which must be the last call.
 */
package com.velnotro.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnotro.tree.host.Engine;
import com.velnotro.tree.host.Start;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Engine's recorded calls are static and would carry over from earlier tests without this
     * reset.
     */
    @Before
    public void resetEngine() {
        Engine.reset();
    }

    @Test
    public void launcherActivityConfiguresTheEngineAndResumes() {
        assertTrue(Start.launch().get() instanceof MainActivity);

        assertTrue(Engine.calls.contains("version 1.2.3 (10)"));
        assertTrue(Engine.calls.contains("lang en"));
        assertTrue(Engine.calls.contains("platform android"));
        // The raw offset is divided from milliseconds into seconds; a UTC+8 zone gives "tz 28800".
        assertTrue(Engine.calls.contains("tz " + TimeZone.getDefault().getRawOffset() / 1000));
        assertTrue(Engine.calls.stream().anyMatch(call -> call.startsWith("setSystemInfo ")));
        assertEquals("onResume", Engine.calls.get(Engine.calls.size() - 1));
    }
}
