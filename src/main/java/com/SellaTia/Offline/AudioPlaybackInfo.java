/*
 * Names the playback states; broadcasts carry them as strings such as "Paused".
 */
package com.SellaTia.Offline;

/**
 * Playback information that the audio service broadcasts.
 */
public class AudioPlaybackInfo {
	public enum State {
		Stopped, Playing, Paused
	}
}
