/*
 * Stand-in for the radiostreams library's ICY metadata: only the stream title, which
 * RadioTunes_Streamer reads.
 */
package com.mosteknoloji.radiostreams.core.radio;

public class IcyMetadata {
	/**
	 * The StreamTitle of the last metadata block, e.g. "Artist - Title".
	 */
	public String radioTitle;

	public IcyMetadata(String radioTitle) {
		this.radioTitle = radioTitle;
	}
}
