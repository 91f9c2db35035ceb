/*
 * Stand-in for FMOD's Java audio device: a() starts the output, b() stops it. No sound is played.
 */
package org.fmod;

public class FMODAudioDevice {
    public boolean running;

    public void a() {
        running = true;
    }

    public void b() {
        running = false;
    }
}
