package libs.oblanex.Views;

import android.widget.ProgressBar;

import libs.oblanex.Data.OblanexStreamerManager.StreamerClass;

/**
 * Contract for a button bound to one audio URL, its streamer class, tap throttling and an
 * arbitrary associated object.
 */
public interface OblanexStreamControlButton {
	/**
	 * A view child contained by this button with which to show the busy state
	 * of the streamer while waiting for the one assigned to this button to load
	 */
	public ProgressBar ActivityIndicator();
	public void SetActivityIndicator(ProgressBar newPB);
	public void SetAudioUrl(String newaudioUrl, StreamerClass StreamerClassEnumValue);	
	public String AudioUrl();	    
	public void SetStreamerClass(StreamerClass newclass);
	public StreamerClass StreamerClass();
	public void SetPauseAnotherStream(boolean newpauseAnotherStream);
	public boolean PauseAnotherStream();
	/**
	 * Tap delay is in milliseconds.
	 */
	public void setTapDelay(long newtapDelay);
	public long TapDelay();
	public void setAssignedObject(Object o);
	public Object assignedObject();
}
