/*
 * Stand-in for the aacdecoder library's AAC player: no decoder, no sound. play() opens the stream
 * over HTTP asking for ICY metadata, reports the response headers and every StreamTitle to the
 * PlayerCallback and reads the audio bytes until stop() or the end of the stream. The callbacks
 * run on the thread that called play().
 */
package com.spoledge.aacdecoder;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class AACPlayer {

	private PlayerCallback playerCallback = null;
	/**
	 * Set while play() runs, so stop() can close it from another thread.
	 */
	private HttpURLConnection connection = null;
	private volatile boolean stopped = false;

	public void setPlayerCallback(PlayerCallback playerCallback) {
		this.playerCallback = playerCallback;
	}

	/**
	 * Blocks until stop() or the end of the stream and then reports playerStopped with the
	 * milliseconds played. A failure is reported with playerException alone, so the caller's
	 * status stays at its error. After stop() nothing is opened.
	 */
	public void play(String url) {
		HttpURLConnection c;
		long started = System.currentTimeMillis();
		try {
			synchronized(this) {
				if(stopped)
					return;
				c = connection = (HttpURLConnection)new URL(url).openConnection();
			}
			c.setRequestProperty("Icy-MetaData", "1");
			DataInputStream in = new DataInputStream(c.getInputStream());
			started = System.currentTimeMillis();
			playerCallback.playerStarted();

			// Header names go out in lower case (HTTP names ignore case; the callers compare
			// "icy-name", "icy-description"). Index 0 is the status line.
			int metaInt = 0;
			String key;
			for(int i = 1; (key = c.getHeaderFieldKey(i)) != null; ++i) {
				key = key.toLowerCase(Locale.ROOT);
				playerCallback.playerMetadata(key, c.getHeaderField(i));
				if(key.equals("icy-metaint"))
					metaInt = Integer.parseInt(c.getHeaderField(i).trim());
			}

			byte[] audio = new byte[4096];
			int untilMeta = metaInt;
			while(!stopped) {
				int n = in.read(audio, 0, metaInt > 0 ? Math.min(audio.length, untilMeta) : audio.length);
				if(n < 0)
					break;
				if(metaInt > 0 && (untilMeta -= n) == 0) {
					readMetadata(in);
					untilMeta = metaInt;
				}
			}
		} catch(EOFException e) {
			// The stream ended inside a metadata block: an end like any other.
		} catch(Exception e) {
			if(!stopped) {
				finish();
				playerCallback.playerException(e);
				return;
			}
		}
		finish();
		playerCallback.playerStopped((int)(System.currentTimeMillis() - started));
	}

	/**
	 * One length byte L, then 16*L bytes such as StreamTitle='Artist - Title'; padded with zeros.
	 * A complete StreamTitle in it goes to playerMetadata("StreamTitle", title).
	 */
	private void readMetadata(DataInputStream in) throws IOException {
		byte[] block = new byte[16 * in.readUnsignedByte()];
		in.readFully(block);
		String text = new String(block, StandardCharsets.UTF_8);
		int start = text.indexOf("StreamTitle='");
		if(start < 0)
			return;
		start += "StreamTitle='".length();
		int end = text.indexOf("';", start);
		if(end >= 0)
			playerCallback.playerMetadata("StreamTitle", text.substring(start, end));
	}

	/**
	 * Closes the connection, if play() got as far as making one.
	 */
	private synchronized void finish() {
		if(connection != null)
			connection.disconnect();
		connection = null;
	}

	/**
	 * Ends a running play() by closing its connection; play() then reports playerStopped. When no
	 * play() is running (not yet called, or already ended by a failure) this reports playerStopped
	 * itself, so a caller that repeats stop() until playerStopped arrives (AACStreamer) ends.
	 */
	public void stop() {
		HttpURLConnection c;
		synchronized(this) {
			stopped = true;
			c = connection;
		}
		if(c != null)
			c.disconnect();
		else
			playerCallback.playerStopped(0);
	}
}
