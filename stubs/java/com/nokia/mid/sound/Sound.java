/*
 * Stand-in for com.nokia.mid.sound.Sound from the Nokia UI API, a device API that only Nokia
 * phones supply and no package registry serves. It holds only the members GameView calls. It plays
 * nothing: it tracks whether the sound is playing, which is all that GameView reads back
 * (getState).
 */
package com.nokia.mid.sound;

public class Sound {

    /** Data type of a Smart Messaging ringing tone (.ott). */
    public static final int FORMAT_TONE = 1;

    public static final int SOUND_PLAYING = 0;

    public static final int SOUND_STOPPED = 1;

    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
    }

    /** Starts the sound; loop is the number of times to play it (0 means forever). */
    public void play(int loop) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }
}
