/*
 * Keeps one stream playing at a time through static state. startStream stops any current streamer,
 * picks an address and a codec from the network type, and starts an AACStreamer or MP3Streamer2.
 * That streamer's status and metadata callbacks all go to one shared StreamerHandler. The handler
 * reduces statuses to stopped or active and reports only changes to a weakly held
 * StreamerHandlerListener. It also stores the latest metadata in a static field for listeners to
 * read.
 */
package libs.oblanex.MediaInterface;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import interfaces.oblanex.Media.MetadataChanged;

import java.lang.ref.WeakReference;

import libs.oblanex.Media.Streamer;

public class StreamerHandler implements MetadataChanged, Streamer.StreamStatusListener {
	
	public static String streamMetadata = "";
	/**
	 * The single instance given to every streamer as status and metadata listener; this static
	 * field is the strong reference their weak ones depend on, so a UI listener must be registered
	 * on this instance.
	 */
	public static StreamerHandler metadataListener = null;
	
	public void setStreamerHandlerListener(StreamerHandlerListener li)
	{
		listener = new WeakReference<StreamerHandler.StreamerHandlerListener>(li);
	}
	
	public StreamerHandlerListener getStreamerHandlerListener()
	{
		StreamerHandlerListener myListener = null;
		
		try {
			myListener = this.listener.get();
		} catch (Exception e) {}
		
		return myListener;
	}
	
	public static Streamer currentStreamer = null;
	
	/**
	 * Remembered so that startStream with a null address replays the last one.
	 */
	public static String lastStartedStream = null;
	
	/**
	 * -1 means nothing has been reported yet, so the first status of either kind is passed on; 0
	 * and 1 record the last reported stopped and active states.
	 */
	private int lastReportedStatus = -1;
	private WeakReference<StreamerHandlerListener> listener = null;
	
	@Override
	public void StreamerStatusChanged(Streamer streamer, Streamer.StreamerStatus status) 
	{
		// A null status throws and is caught, leaving 0, so it counts as a stop. Example: status
		// values 1, 2, 0 notify the listener at 1, skip 2, and at 0 stop the streamer and notify
		// again.
		int statusVal = 0;
		try {
			statusVal = status.StatusValue();
		} catch (Exception e) {}
		
		if (statusVal < 1 && lastReportedStatus != 0)
		{
			// Stop
			try
			{
				streamer.Stop();
				// A late Stopped of a stream already switched away from leaves the new one current.
				if (streamer == currentStreamer)
					currentStreamer = null;
			}
			catch (Exception ex) {}
			
			try {
				getStreamerHandlerListener().streamerStatusChanged();
				// Set only after the listener call succeeds, so with no listener registered the
				// next status of the same kind is tried again.
				lastReportedStatus = 0;
			} catch (Exception e) {
			}
		}
		else if (statusVal > 0 && lastReportedStatus != 1)
		{
			try {
				getStreamerHandlerListener().streamerStatusChanged();
				lastReportedStatus = 1;
			} catch (Exception e) {
			}	
		}
	}

	@Override
	public void AACPlayerChangedMetadata(String newMetadata)
	{
		streamMetadata = newMetadata;
		
		try {
			getStreamerHandlerListener().metadataChanged();
		} catch (Exception e) {
		}
	}
	
	/*
	 * INTERNET CONNECTION CHECKING!!!
	 */

	public static ConnectivityManager getConnectivityManager(Context c)
	{
		return (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	public static void startStream(Context c, String addr, StreamEncodingType first, StreamEncodingType second)
	{
		if (metadataListener == null)
		{
			metadataListener = new StreamerHandler();
		}
		
		if (addr != null)
		{
			lastStartedStream = addr;
		}
		
		if (currentStreamer != null)
		{
			Log.e("StreamerHandler", "stopping stream - trying to start next stream");
			
			currentStreamer.Stop();
			currentStreamer = null;
		}
		
		StreamEncodingType encoding = StreamEncodingType.AAC;
		int connType = ConnectionType(c);
		String myAddress = null;
		
		// Alternative streams are separated by " | "
		String streamAddr = (addr != null) ? addr : lastStartedStream;
		// The split needs a space on each side of the bar. Example: "a | b" on WiFi plays b with
		// the second encoding and on a mobile network plays a with the first; a single "a" uses
		// the first encoding on either.
		String[] addrs2 = (streamAddr != null) ? streamAddr.split(" \\| ") : new String[0];
		
		switch (connType)
		{
			case 4: // WiFi
				if (addrs2.length > 1 )
				{
					myAddress = addrs2[1];
					encoding = second;
				}
				else if (addrs2.length > 0)
				{
					myAddress = addrs2[0];
					encoding = first;
				}
				break;
			case 1: // GPRS / iDEN
			case 2: // EDGE / CDMA / 1xRTT
			case 3: // 3G
				if (addrs2.length > 0)
				{
					myAddress = addrs2[0];
					encoding = first;
				}
				break;
		}
		
		// With connection type 0 (no network or an unlisted network type), no address is chosen
		// and nothing starts.
		if (myAddress != null)
		{
			// Any encoding other than AAC gets an MP3Streamer2.
			if (encoding == StreamEncodingType.AAC)
			{
				currentStreamer = new AACStreamer(c);
				((AACStreamer)currentStreamer).setMetadataListener(metadataListener);
			}
			else
			{
				currentStreamer = new MP3Streamer2(c);
				((MP3Streamer2)currentStreamer).setMetadataListener(metadataListener);
			}

			// Registered before Start, so the listener is in place when playback begins.
			currentStreamer.SetStreamStatusListener(metadataListener);
			currentStreamer.Start(myAddress);
		}
	}
	
	public static void stopStream()
	{
		if (currentStreamer != null)
		{
			Log.e("StreamerHandler", "stopping stream");
			currentStreamer.Stop();
			currentStreamer = null;
		}
	}
	
	public static boolean isStreaming()
	{
		return (currentStreamer != null);
	}
	
	public static int ConnectionType(Context c)
	{
		// With no active network, getActiveNetworkInfo returns null and the call throws. netType
		// then stays -1 and the result is 0, the same as for network types not listed.
		int res = 0;
		
		ConnectivityManager connMgr = getConnectivityManager(c); 
			
		int netType = -1;
		int netSubtype = -1;
		
		try {
			netType = connMgr.getActiveNetworkInfo().getType();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		try {
			netSubtype = connMgr.getActiveNetworkInfo().getSubtype();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		switch (netType)
		{
			// WIFI
			case ConnectivityManager.TYPE_WIFI:
			// WiMAX is treated as WiFi, so it also prefers the second address.
			case ConnectivityManager.TYPE_WIMAX:
				res = 4;
				break;
				
			// Mobile
			case ConnectivityManager.TYPE_MOBILE:
				// Mobile subtypes not listed below, such as LTE and newer ones, give 3.
				switch (netSubtype)
				{
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						res = 1;
						break;
						
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						res = 2;
						break;
						
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					default:
						res = 3;
						break;
				}
		}
		
		return res;
	}
	
	public enum StreamEncodingType
	{
		AAC,
		MP3		
	}
	
	/**
	 * Neither callback carries data, so listeners read streamMetadata and isStreaming for the
	 * current state.
	 */
	public interface StreamerHandlerListener
	{
		public void streamerStatusChanged();
		public void metadataChanged();
	}
}
