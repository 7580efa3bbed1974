/*
 * Stand-in for the radiostreams library's Radio base class: no decoder, no sound. It holds the
 * change listener and the last error and reports states and metadata to the listener; HTTPRadio
 * and MMSRadio do the work.
 */
package com.mosteknoloji.radiostreams.core.radio;

import java.net.URI;

public abstract class Radio {

	public static enum RadioState {
		RADIO_STATE_STOPPED,
		RADIO_STATE_CONNECTING,
		RADIO_STATE_BUFFERING,
		RADIO_STATE_PLAYING,
		RADIO_STATE_ERROR
	}

	public static enum RadioError {
		RADIO_ERROR_PLAYLIST_PARSING,
		RADIO_ERROR_FILE_STREAM_OPEN,
		RADIO_ERROR_DECODING,
		RADIO_ERROR_NETWORK_ERROR
	}

	/**
	 * Called on the radio's own thread.
	 */
	public static interface RadioChangeListener {
		void radioStateChanged(RadioState state);
		void radioMetadataChanged(IcyMetadata metadata);
	}

	protected final URI uri;
	private RadioChangeListener listener = null;
	private RadioError error = null;

	protected Radio(URI uri) {
		this.uri = uri;
	}

	/**
	 * Nothing is played, so the volume is not used.
	 */
	public void setVolume(float volume) {
	}

	public void setRadioChangeListener(RadioChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * The error behind the last RADIO_STATE_ERROR, null before any.
	 */
	public RadioError getRadioError() {
		return error;
	}

	public abstract void play();

	public abstract void pause();

	protected void reportState(RadioState state) {
		if(listener != null)
			listener.radioStateChanged(state);
	}

	/**
	 * Sets the error before reporting RADIO_STATE_ERROR, so the listener can read it.
	 */
	protected void reportError(RadioError error) {
		this.error = error;
		reportState(RadioState.RADIO_STATE_ERROR);
	}

	protected void reportTitle(String title) {
		if(listener != null)
			listener.radioMetadataChanged(new IcyMetadata(title));
	}
}
