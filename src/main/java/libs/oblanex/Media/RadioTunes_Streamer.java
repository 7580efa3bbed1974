/*
 * Plays a stream through the radio library's Radio classes and turns the radio's callbacks into
 * the base Streamer's status and a metadata listener. The base class can call _Play more than once
 * for one address. _Play opens the radio on a new thread, under a lock on this streamer, so a
 * repeated call keeps the radio already open. State and metadata callbacks are posted to the
 * shared myHandler before they reach __SetStreamerStatus or the listener. _Stop pauses the radio
 * and clears the field, so the next _Play opens a fresh one.
 */
package libs.oblanex.Media;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mosteknoloji.radiostreams.core.radio.HTTPRadio;
import com.mosteknoloji.radiostreams.core.radio.IcyMetadata;
import com.mosteknoloji.radiostreams.core.radio.MMSRadio;
import com.mosteknoloji.radiostreams.core.radio.Radio;

import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;

public class RadioTunes_Streamer extends Streamer {
	public RadioTunes_Streamer(Context context){
		super(context);
	}
	/**
	 * Null until _Play opens a radio and again after _Stop; while it is non-null, _Play returns
	 * without reconnecting.
	 */
	protected Radio radio = null;
	@Override
	protected void _Play(String url) {
		new Thread(new Runnable() {
			public void run(){
		try {
			synchronized (RadioTunes_Streamer.this) {
			// A radio is already open (the granted audio focus replays a direct address): keep it.
			if (radio != null)
				return;
			// Reads the _url field rather than the url parameter; addresses starting with "mms"
			// get an MMSRadio, all others an HTTPRadio.
			if(_url.startsWith("mms"))
				radio = new MMSRadio(new URI(_url));
			else
				radio = new HTTPRadio(new URI(_url));
			}
			// Kept so the error branch queries the radio that raised the state, even after _Stop
			// has cleared or replaced the field.
			final Radio current = radio;
			radio.setVolume(1.0f * 100.f);
			radio.setRadioChangeListener(new Radio.RadioChangeListener() {
			      IcyMetadata meta = null;
				@Override
			      public void radioStateChanged(final Radio.RadioState state){
					  myHandler.post(new Runnable() {
						@Override
						public void run() {
							// Connecting and buffering both map to Initializing; because
							// __SetStreamerStatus ignores repeats, the status listener sees one
							// Initializing for the pair.
							switch (state) {
							case RADIO_STATE_STOPPED:
								__SetStreamerStatus(StreamerStatus.Stopped);
								break;
							case RADIO_STATE_CONNECTING:
								__SetStreamerStatus(StreamerStatus.Initializing);
								break;
							case RADIO_STATE_BUFFERING:
								__SetStreamerStatus(StreamerStatus.Initializing);
								break;
							case RADIO_STATE_PLAYING:
								__SetStreamerStatus(StreamerStatus.Playing);
								break;
							case RADIO_STATE_ERROR:
								__SetStreamerStatus(StreamerStatus.Error);
								switch (current.getRadioError()) {
								case RADIO_ERROR_PLAYLIST_PARSING:
									Log.e("Tunes","RADIO_ERROR_PLAYLIST_PARSING");
									break;
								case RADIO_ERROR_FILE_STREAM_OPEN:
									Log.e("Tunes","RADIO_ERROR_FILE_STREAM_OPEN");
									break;
								case RADIO_ERROR_DECODING:
									Log.e("Tunes","RADIO_ERROR_DECODING");
									break;
								case RADIO_ERROR_NETWORK_ERROR:
									Log.e("Tunes","RADIO_ERROR_NETWORK_ERROR");
									break;
								default:
									Log.e("Tunes","UNDEF_ERROR");
									break;
								}
								break;

							default:
								break;
							}
						}
					});

			      }      	      
			      @Override
			      public void radioMetadataChanged(final IcyMetadata metadata){
			    	  meta = metadata;
					  myHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// Any failure here, such as no listener having been set, is
									// swallowed.
									_listener.TunesChangedMetadata(RadioTunes_Streamer.this, meta.radioTitle);	
								}
								catch (Throwable t) {};
							}
					  });
			      }
			});
			radio.play();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}}}).start();
	}

	@Override
	protected void _Stop() {
		try{
		// If no radio is open, pause throws, the catch swallows it and the Stopped status is never
		// posted.
		radio.pause();
		radio = null;
		// Reports Stopped 200 ms later on a Handler bound to the calling thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				__SetStreamerStatus(StreamerStatus.Stopped);
			}
		}, 200);
		} catch (Throwable t) {}
	}
	public static interface MetadataChanged 
	{
		void TunesChangedMetadata(RadioTunes_Streamer s, String Metadata);
	}
	protected MetadataChanged _listener = null;
	public RadioTunes_Streamer SetMetadataChangedListener(MetadataChanged listener) {
		_listener = listener;
		return this;
	}
	public MetadataChanged MetadataChangedListener() {
		return _listener;
	}
	@Override
	public Streamer makeStreamer(Context c) {
		return new RadioTunes_Streamer(c);
	}
}
