/*
 * Stand-in for the radiostreams library's MMS radio: nothing here speaks MMS, so play() reports
 * RADIO_STATE_ERROR with RADIO_ERROR_FILE_STREAM_OPEN.
 */
package com.mosteknoloji.radiostreams.core.radio;

import java.net.URI;

public class MMSRadio extends Radio {

	public MMSRadio(URI uri) {
		super(uri);
	}

	@Override
	public void play() {
		reportError(RadioError.RADIO_ERROR_FILE_STREAM_OPEN);
	}

	/**
	 * Nothing is running, so nothing is reported.
	 */
	@Override
	public void pause() {
	}
}
