package libs.oblanex.Data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

import libs.oblanex.Apptimizr.Apptimizr;
import libs.oblanex.Interop.WNotificationCenter;
import libs.oblanex.Media.MP3Streamer;
import libs.oblanex.Media.RadioTunes_Streamer;
import libs.oblanex.Media.Streamer;
import libs.oblanex.Services.RemoteServiceBase;

public class OblanexStreamerManager implements Streamer.StreamStatusListener
{

	public static final String kNotificationStreamerStatusChanged = "kNotificationStreamerStatusChanged";
	public static final String kOblanexStreamerManagerNotification_PlaybackDidStart = "kOblanexStreamerManagerNotification_PlaybackDidStart";
	public static final String kOblanexStreamerManagerNotification_PlaybackDidStop = "kOblanexStreamerManagerNotification_PlaybackDidStop";
	/*
	 *  Oblanex Streamer Manager uses Oblanex Notification Center to make public all media playback events. 
	 *  This means you can use the notification center to know when
	 *  to update user interface elements for the current interruptable media. 
	 * 
	 * --------------------------------------------
	 * 	                 Notifications
	 * --------------------------------------------
	 * OblanexStreamerManagerNotification_UrlChanged - when the playback application variable audiourl changes to reflect a new item beginning playback or nowhere.
	 * 
	 */
	
	public static final String kOblanexStreamerManagerNotification_UrlChanged = "audiourl";
		
	/**
	 * These values are sent as Message.what to the remote connection. Start carries a Bundle
	 * holding "url", stop carries nothing, and return-current-url expects a reply whose obj is a
	 * Bundle with "url".
	 */
	public static final int OblanexStreamerManager_StartStream = 1024; 
	public static final int OblanexStreamerManager_StopStream = 1025; 
	public static final int OblanexStreamerManager_ReturnCurrentUrl = 1026; 

	public enum StreamerClass { MP3, AAC, RTunes };
	
	// ---------------------------------------------------
	//                 Interface: Streamer Subclass Instancer
	// ---------------------------------------------------
	// Lets the app supply its own streamer objects for a codec.
	// The instancer is asked for a new streamer each time a
	// stream of that codec is started.
	// ---------------------------------------------------
	public static interface StreamerSubclassInstancer
	{
		public Streamer makeStreamer(Context context);
	}
	public static StreamerSubclassInstancer aacStreamerInstancer;
	public static StreamerSubclassInstancer mp3StreamerInstancer;
	
	
	
	public static boolean complainMissingInstancers = true; // assures that if the codec is asked for and a subclass instancer hasn't been defined, you're going to know about it.
	
	
	private static RemoteServiceBase.RemoteServiceConnection useRemoteConnection=null;		
	
	public static void setUsesRemoteServiceConnection(RemoteServiceBase.RemoteServiceConnection externalConnBase) {
		useRemoteConnection = externalConnBase;
	}

	
	/*
	 * AppTimizer Core
	 * 
	 * Can set this values so that it will run the appTimizer on your stream call.
	 * You set those values in your app on startup.
	 */
	public static String appTimizrSecKey=null;	
	public static int nextAppTimizrCategogy=-1;
	public static Context context=null;
	public static boolean VERBOSE = false;
	
	
	
	protected static Streamer CurrentStreamer=null;
	/**
	 * Built when the class loads, so WNotificationCenter.touch is set to 1 then. It is also the
	 * listener attached to every streamer.
	 */
	protected static OblanexStreamerManager manager=new OblanexStreamerManager(1);

	public OblanexStreamerManager(int touch) {
		WNotificationCenter.touch = touch;
	}

	public void StreamerStatusChanged(Streamer _streamer, Streamer.StreamerStatus _status)
	{
		try {			
			// The specific start or stop notification goes out before the general status
			// notification.
			if (_status==Streamer.StreamerStatus.Playing) {
				WNotificationCenter.PostNotification(kOblanexStreamerManagerNotification_PlaybackDidStart, null, _streamer.StartUrl);			
			} else if (_status==Streamer.StreamerStatus.Stopped) {
				
				/*
				 * When a stream is paused or stopped, the user interface elements need to know immediately so that 
				 * the proper actions can be taken to revert the user interface.
				 * 
				 * The start URL is passed along so listeners know which stream is ending.  
				 */
				WNotificationCenter.PostNotification(kOblanexStreamerManagerNotification_PlaybackDidStop, null, _streamer.StartUrl);			
				
			}
			WNotificationCenter.PostNotification(kNotificationStreamerStatusChanged, _streamer, _status);
		} catch (Exception e) {
			if (VERBOSE) {
				Log.e("Caught Exception while delivering StreamerStatusChanged notification.", "See stack trace on next line.");
				e.printStackTrace();			
			}
		}
		if (VERBOSE) {
			Log.e("OblanexStreamerManager","StreamerStatusChanged");
		}
	
	}

	public static boolean isPlaying(String url) {
		// url must not be null. A match needs both a current streamer and the stored audiourl.
		return CurrentStreamer!=null && url.equals(OblanexPublicVariableStore.VariableValue("audiourl"));
	}

	/*
	 * Associates a stream URL with the streamer class used to play it.
	 */
	static class UrltoClassAssoc {
		public String url=null;
		public StreamerClass clss = null;
		
		private UrltoClassAssoc() {
		}
		
		public Streamer CreateInstance () {
			Streamer s=null;
			// context must already be set, since it is used both for this dialog and for every
			// streamer built below.
			if ((aacStreamerInstancer==null)&&complainMissingInstancers) {
				AlertDialog.Builder dlg=new AlertDialog.Builder(context);
				dlg.setMessage("No class definition for AAC Codec playback. To not use AAC playback and not show this message, set OblanexStreamerManager.complainMissingInstancers to false on your app's startup.");
				dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}                        
					});
					dlg.show();
							
			}
			switch (clss) {
			case AAC: // Advanced Audio Coding (AAC)
				s=aacStreamerInstancer.makeStreamer(context);
				break;
			case RTunes: // Radio Tunes
				s = new RadioTunes_Streamer(context);
				break;
			case MP3: // MP3
				if (mp3StreamerInstancer!=null) {
					s=mp3StreamerInstancer.makeStreamer(context);
				} else
					s = new MP3Streamer(context);
				break;
			}	
			return s;
		}
	};
	protected static ArrayList<UrltoClassAssoc> playqueue=new ArrayList<UrltoClassAssoc>();

	/**
	 * Any current stream is paused first, even when the new URL then turns out to be null or empty
	 * and false is returned. A bad URL therefore still silences what was playing.
	 */
	public static boolean StartStream(String url, StreamerClass clss) {
		try {
			if (CurrentStreamer!=null) {
				PauseStream();
			}
			if (url!=null&&url.length()>0) {
				OblanexPublicVariableStore.SetVariable("audiourl", url, null);
				
			} else
				return false;
			
			UrltoClassAssoc ass=new UrltoClassAssoc();
			ass.url=url;
			ass.clss=clss;
			// The queue is a stack of started streams. PauseStream leaves the top entry in place
			// so that ResumeStream can restart it. StopStream pops it and falls back to the entry
			// below.
			playqueue.add(ass);
			
			CurrentStreamer=ass.CreateInstance();
			CurrentStreamer.SetStreamStatusListener(manager);
			
			// With a remote connection, the local streamer is created and given the listener but
			// never started. Playback is asked of the service through a Message whose Bundle
			// carries the key "url".
			if (useRemoteConnection==null) {
				CurrentStreamer.Start(url);
			} else {
				Bundle b=new Bundle();
				b.putString("url", url);
				Message msg=Message.obtain();
				msg.what=OblanexStreamerManager_StartStream;
				msg.obj=b;
				useRemoteConnection.sendMessage(msg);
			}
			if (appTimizrSecKey!=null) {
				Apptimizr apptimizr=new Apptimizr(context, appTimizrSecKey);
				// A value of -1 or below means no category, so the plain setStarted() is used.
				if (nextAppTimizrCategogy>-1) {
					apptimizr.setStarted(nextAppTimizrCategogy);
				} else {
					apptimizr.setStarted();
				}
				apptimizr.sendApptimizr();			
			}
			return true;
		} catch (Exception e) {
			Log.e("OblanexStreamerManager", "EXC");
			e.printStackTrace();
		}
		return false;
	}
	
		
	public static boolean StopStream () {
		try {
			if (CurrentStreamer!=null) {
				// The top entry is popped only when a streamer is current. After a pause, this
				// method returns false and leaves the queue as it is.
				playqueue.remove(playqueue.size()-1);
				String newurl = null;
				try {
					// When the queue is now empty, get(-1) throws, and audiourl becomes null.
					newurl = playqueue.get(playqueue.size()-1).url;
				} catch (Exception e) {
					newurl = null;
				}
				// A failure to store the URL is ignored so that the stream is still stopped.
				try {
					OblanexPublicVariableStore.SetVariable("audiourl", newurl, null);
				} catch (Exception e2) {
				}
				
				if (useRemoteConnection==null) {
					CurrentStreamer.Stop();
				} else {
					Message msg=Message.obtain();
					msg.what=OblanexStreamerManager_StopStream;
					useRemoteConnection.sendMessage(msg);			
					
				}
				CurrentStreamer=null;
				
				if (appTimizrSecKey!=null) {
					Apptimizr apptimizr=new Apptimizr(context, appTimizrSecKey);
					apptimizr.setEnded();
				}
				
			    return true;
			}
		} catch (Exception e) {
			Log.e("OblanexStreamerManager", "EXC");
			e.printStackTrace();			
		}
		return false;
	}
	
	
	public static boolean ResumeStream() {
		
		try {
			// An empty queue makes get(-1) throw. The exception is caught and logged, and no
			// streamer is created.
			UrltoClassAssoc ass=playqueue.get(playqueue.size()-1);
			// This posts the url-changed notification without changing the stored audiourl.
			WNotificationCenter.PostNotification("audiourl", null, null);
			
			CurrentStreamer=ass.CreateInstance();
			CurrentStreamer.SetStreamStatusListener(manager);
			if (useRemoteConnection==null) {
				CurrentStreamer.Start(ass.url);
			} else {
				Bundle b=new Bundle();
				b.putString("url", ass.url);
				Message msg=Message.obtain();
				msg.what=OblanexStreamerManager_StartStream;
				msg.obj=b;
				useRemoteConnection.sendMessage(msg);
				
			}
			if (appTimizrSecKey!=null) {
				Apptimizr apptimizr=new Apptimizr(context, appTimizrSecKey);
				if (nextAppTimizrCategogy>-1) {
					apptimizr.setStarted(nextAppTimizrCategogy);
				} else {
					apptimizr.setStarted();
				}
				apptimizr.sendApptimizr();			
			}
			return true;
		} catch (Exception e) {
			Log.e("OblanexStreamerManager", "EXC");
			e.printStackTrace();
		}
		return false;
	}
	public static boolean PauseStream() {
		try {
			if (CurrentStreamer!=null) {
								
				// The stored audiourl is left as it is, so a later ResumeStream or StopStream
				// still finds the paused entry.
				WNotificationCenter.PostNotification("audiourl", null, null);
				
				
				
				if (useRemoteConnection==null)
					CurrentStreamer.Stop();
				else {
					Message msg=Message.obtain();
					msg.what=OblanexStreamerManager_StopStream;
					useRemoteConnection.sendMessage(msg);			
					
				}
				// Once this is null, isPlaying returns false for every URL.
				CurrentStreamer=null;
				
				if (appTimizrSecKey!=null) {
					Apptimizr apptimizr=new Apptimizr(context, appTimizrSecKey);
					apptimizr.setEnded();
				}
				
			    return true;
			}
		} catch (Exception e) {
			Log.e("OblanexStreamerManager", "EXC");
			e.printStackTrace();			
		}
		return false;	
	}

	public static Streamer CurrentPlayer() {		
		return CurrentStreamer;
	}
	
	public static class PhoneInterruptionHandler extends PhoneStateListener {
		public Runnable resumeStream=null;
		
		public PhoneInterruptionHandler() {
			Log.e("OblanexStreamerManager","creating PhoneInterruptionHandler");
		}
		
		/**
		 * Ringing and off-hook both pause and arm a resume only while a player is current. On
		 * ringing followed by off-hook, the second state finds no player and keeps the first
		 * runnable.
		 */
		public void onCallStateChanged(int state, String incomcingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if (CurrentPlayer()!=null) {
					resumeStream=new Runnable() { public void run() { ResumeStream();}};
					PauseStream();					
				}
			} else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
				if (CurrentPlayer()!=null) {
					resumeStream=new Runnable() { public void run() { ResumeStream();}};
					PauseStream();					
				}
			} else if(state == TelephonyManager.CALL_STATE_IDLE) {				
				try {
					// On idle with nothing armed, resumeStream is null. The resulting exception is
					// swallowed, so nothing resumes.
					resumeStream.run();
				} catch (Exception e) {	}
				resumeStream=null;
			}
		}

	}

	
	protected static PhoneInterruptionHandler phoneHandler=null;
	public static void SetupPhoneInterruptionHandler() {
		try {
			phoneHandler=new PhoneInterruptionHandler();
			
			// context must be set before this call, or the lookup throws and only a log is
			// written.
			final TelephonyManager teleMgr = 
				 (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				teleMgr.listen(phoneHandler, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
			Log.e("EXC in OblanexStreamerManager.java.SetupPhoneInterruptionHandler", "See stack trace on next line.");
			e.printStackTrace();
		}
	}

	
	/**
	 * Requests the current URL from a remote service. A returned URL is stored in 
	 * OblanexPublicVariableStore under audiourl and an MP3 streamer is set as the 
	 * current streamer. 
	 * The information received may be null, in which case nothing is changed.
	 */
	public static void syncWithStreamerRetainService()
	{
		try {
			if (useRemoteConnection != null)
			{
				Log.e("OblanexStreamerManager","Requesting current URL from service");
				Message msg = Message.obtain();
				msg.what = OblanexStreamerManager_ReturnCurrentUrl;
				useRemoteConnection.sendMessageWithReply(msg, new RemoteServiceBase.RemoteServiceConnection.ServiceResponseHandler() {
					
					@Override
					public void receivedServiceReply(Message msg)
					{
						Bundle data = (Bundle)msg.obj;
						String returnedUrl = data.getString("url");
						if (returnedUrl != null)
						{
							Log.e("OblanexStreamerManager","Current URL <"+returnedUrl+">");
							OblanexPublicVariableStore.SetVariable("audiourl", returnedUrl, null);
							// The streamer is created but never started, and no status listener is
							// attached. Its only effect is to make CurrentStreamer non-null, so
							// isPlaying matches the returned URL.
							CurrentStreamer = new MP3Streamer(context);
						}
						else
						{
							Log.e("OblanexStreamerManager","No URL.");
						}
					}
				});
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		
	}
}
