/*
 * Stand-in for the radiostreams library's HTTP radio: no decoder, no sound. play() connects on a
 * background thread asking for ICY metadata and reads the stream until pause() or its end,
 * reporting RADIO_STATE_CONNECTING, RADIO_STATE_PLAYING, each StreamTitle as metadata, then
 * RADIO_STATE_STOPPED, or RADIO_STATE_ERROR with RADIO_ERROR_NETWORK_ERROR when the connection
 * fails. One play() per radio, as RadioTunes_Streamer uses it.
 */
package com.mosteknoloji.radiostreams.core.radio;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class HTTPRadio extends Radio {

	/**
	 * Set while the stream is open, so pause() can close it from another thread.
	 */
	private HttpURLConnection connection = null;
	private volatile boolean paused = false;

	/**
	 * Throws ProtocolException for an address that is not http or https.
	 */
	public HTTPRadio(URI uri) throws ProtocolException {
		super(uri);
		if(!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme()))
			throw new ProtocolException("not an http address: " + uri);
	}

	@Override
	public void play() {
		new Thread(new Runnable() {
			public void run() {
				read();
			}
		}).start();
	}

	/**
	 * Ends the stream; the reading thread then reports RADIO_STATE_STOPPED.
	 */
	@Override
	public void pause() {
		HttpURLConnection c;
		synchronized(this) {
			paused = true;
			c = connection;
		}
		if(c != null)
			c.disconnect();
	}

	private void read() {
		HttpURLConnection c;
		reportState(RadioState.RADIO_STATE_CONNECTING);
		try {
			synchronized(this) {
				if(!paused)
					connection = (HttpURLConnection)uri.toURL().openConnection();
				c = connection;
			}
			if(c == null) {
				// pause() came first: nothing to open.
				reportState(RadioState.RADIO_STATE_STOPPED);
				return;
			}
			c.setRequestProperty("Icy-MetaData", "1");
			DataInputStream in = new DataInputStream(c.getInputStream());
			reportState(RadioState.RADIO_STATE_PLAYING);

			// The header name is compared ignoring case, as HTTP names are.
			int metaInt = 0;
			String key;
			for(int i = 1; (key = c.getHeaderFieldKey(i)) != null; ++i) {
				if(key.equalsIgnoreCase("icy-metaint"))
					metaInt = Integer.parseInt(c.getHeaderField(i).trim());
			}

			// After every metaInt audio bytes: one length byte L, then 16*L bytes such as
			// StreamTitle='Artist - Title'; padded with zeros.
			byte[] audio = new byte[4096];
			int untilMeta = metaInt;
			while(!paused) {
				int n = in.read(audio, 0, metaInt > 0 ? Math.min(audio.length, untilMeta) : audio.length);
				if(n < 0)
					break;
				if(metaInt > 0 && (untilMeta -= n) == 0) {
					byte[] block = new byte[16 * in.readUnsignedByte()];
					in.readFully(block);
					String text = new String(block, StandardCharsets.UTF_8);
					int start = text.indexOf("StreamTitle='");
					int end = start < 0 ? -1 : text.indexOf("';", start);
					if(end >= 0)
						reportTitle(text.substring(start + "StreamTitle='".length(), end));
					untilMeta = metaInt;
				}
			}
		} catch(EOFException e) {
			// The stream ended inside a metadata block: an end like any other.
		} catch(Exception e) {
			if(!paused) {
				close();
				reportError(RadioError.RADIO_ERROR_NETWORK_ERROR);
				return;
			}
		}
		close();
		reportState(RadioState.RADIO_STATE_STOPPED);
	}

	private synchronized void close() {
		if(connection != null)
			connection.disconnect();
		connection = null;
	}
}
