/*
 * Stand-in for the aacdecoder library's player callback: the six methods AACStreamer and
 * MP3Streamer2 implement. The stand-in players (AACPlayer, MP3Player) decode nothing, so they never
 * call playerPCMFeedBuffer or playerAudioTrackCreated.
 */
package com.spoledge.aacdecoder;

import android.media.AudioTrack;

public interface PlayerCallback {
	void playerStarted();
	void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs);
	void playerStopped(int perf);
	void playerException(Throwable t);
	void playerMetadata(String key, String value);
	void playerAudioTrackCreated(AudioTrack audioTrack);
}
