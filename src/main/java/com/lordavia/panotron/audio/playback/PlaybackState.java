/*
 * Holds a playback state code together with a count and a timestamp. The default constructor
 * starts the state and the timestamp at zero, and the copy constructor copies all three fields.
 * Only the state has a getter and a setter.
 */
package com.lordavia.panotron.audio.playback;

public class PlaybackState {

    private int state;
    private int count;
    private long timestamp;

    public PlaybackState() {
        this.state = 0;
        this.timestamp = 0;
    }

    public PlaybackState(PlaybackState playbackState) {
        this.state = playbackState.state;
        this.timestamp = playbackState.timestamp;
        this.count = playbackState.count;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
