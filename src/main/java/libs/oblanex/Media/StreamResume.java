/*
 * Captures enough of a running Streamer to rebuild it: its class name, address, listeners, context
 * and, for an MP3Streamer, its player's position and duration. ResumeStreamer then creates a new
 * instance of that class through its (Context) constructor, reattaches the listeners and starts it
 * on the saved address.
 */
package libs.oblanex.Media;

import android.content.Context;

import interfaces.oblanex.Media.MetadataChanged;

import java.lang.reflect.Constructor;

import libs.oblanex.Interop.Reflection;

public class StreamResume {
	public String Url;
	public int Duration;
	public int Position;
	public Streamer.StreamDurationListener dListener = null;
	public Streamer.StreamStatusListener sListener = null;
	public MetadataChanged mListener = null;
	public Context context = null;
	public StreamResume(String url, int pos, int dur) {
		Url = url;
		Duration = dur;
		Position = pos;
	}
	/**
	 * Each field is read in its own try, so one failing read still leaves the others captured.
	 */
	public StreamResume(Streamer streamer) {
		try {
			// Gives the class name for Class.forName, e.g. "class libs.oblanex.Media.MP3Streamer"
			// becomes "libs.oblanex.Media.MP3Streamer".
			rawClass = streamer.getClass().toString().replace("class ", "");
		} catch (Exception e) {
		}
		try {
			Url = streamer._url;
		} catch (Throwable e) {
		}
		try {
			dListener = streamer._durationListener;
		} catch (Throwable e) {
		}
		try {
			sListener = streamer._statusListener;
		} catch (Throwable e) {
		}
		try {
			// Set only when the streamer's class has a public no-argument getMetadataListener
			// returning this MetadataChanged type; otherwise it stays null.
			mListener = (MetadataChanged) streamer.getClass().getMethod("getMetadataListener").invoke(streamer);
		} catch (Throwable e) {
		}
		try {
			context = streamer._context;
		} catch (Throwable e) {
		}
		Duration = 0;
		Position = 0;
		try {
			// The cast throws for any other streamer type, leaving both values at 0.
			MP3Streamer mp3 = (MP3Streamer) streamer;
			Duration = mp3.mediaPlayer().getDuration();
			Position = mp3.mediaPlayer().getCurrentPosition();
		} catch (Throwable e) {
		}
	}
	public String Url() {
		return Url;
	}
	public int Position() {
		return Position;
	}
	/**
	 * Copies everything except context, which keeps this object's own value.
	 */
	public void CopyFrom(StreamResume otherResume) {
		Url = otherResume.Url;
		Position = otherResume.Position;
		Duration = otherResume.Duration;
		dListener = otherResume.dListener;
		sListener = otherResume.sListener;
		mListener = otherResume.mListener;
		rawClass = otherResume.rawClass;
	}
	private String rawClass;
	public Streamer ResumeStreamer() {
		Streamer s = null;
		Class theClass = null;
		if (theClass == null) {
			try {
				// If the class can't be loaded or has no public (Context) constructor, s stays
				// null and the guarded calls below fail silently.
				theClass = Class.forName(rawClass);
			} catch (Throwable t) {}
		}
		if(theClass != null) {
			try {
		        Constructor constr = theClass.getConstructor(new Class[] {Context.class});
		        s = (Streamer)constr.newInstance(new Object[] { context });
			} catch (Exception ex) {ex.printStackTrace();}
		}
		try {
			s.SetStreamDurationListener(dListener);
		} catch (Throwable t) {}
		try {
			s.SetStreamStatusListener(sListener);
		} catch (Throwable t) {}
		if (mListener != null)
			Reflection.PerformMethodWithInterface(s, "setMetadataListener", mListener, "interfaces.oblanex.Media.MetadataChanged");
		try {
			s.Start(Url);
		} catch (Throwable t) {}
		return s;
	}
}
