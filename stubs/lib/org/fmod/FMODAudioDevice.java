/*
 * Stand-in for FMOD's Java audio device: start() starts the output, stop() stops it. No sound is
 * played.
 */
package org.fmod;

public class FMODAudioDevice {
    public boolean running;

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
