/*
 * Turns system broadcasts about headset removal and media buttons into HeadsetAction values, and
 * forwards each one to a single process-wide listener held by a weak reference. onReceive
 * classifies the intent and performOnHeadPlugListener delivers the result. setHeadPlugListener
 * must be called first; until then, deliveries only log an exception.
 */
package libs.oblanex.Interop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;

public class HeadPlugReceiver extends BroadcastReceiver {
	
	public interface HeadPlugListener{
		abstract public void HeadsetAction(HeadsetAction action);
	}
	
	public static enum HeadsetAction{Unplugged, Toggle, Play, Pause, Stop};
	
	// - these are just numeric copies from KeyEvent
	public final static int kKeyEvent_KEYCODE_HEADSETHOOK = 79;
	public final static int kKeyEvent_KEYCODE_MEDIA_PLAY = 126;
	public final static int kKeyEvent_KEYCODE_MEDIA_PAUSE = 127;
	public final static int kKeyEvent_KEYCODE_MEDIA_STOP = 86;
	public final static int kKeyEvent_KEYCODE_MEDIA_NEXT = 87;
	public final static int kKeyEvent_KEYCODE_MEDIA_PREVIOUS = 88;
	public final static int kKeyEvent_KEYCODE_MEDIA_PLAY_PAUSE = 85;
	// - DO NOT CHANGE


	public static boolean DEBUG = false;
	public static boolean headPlugIn = false;
	
	/**
	 * Weak, so registering a listener does not keep it alive; once it is collected, get() yields
	 * null and delivery fails inside the catch below.
	 */
	protected static WeakReference<HeadPlugListener> listenerRef = null;

	public static void setHeadPlugListener(HeadPlugListener _listener) {
		listenerRef = new WeakReference<HeadPlugListener>(_listener);
	}
	
	public static void performOnHeadPlugListener(HeadsetAction action) {
		try{
			if(DEBUG)
				Log.e("HeadPlugReceiver", "forwarding action to listener");
			// Any exception here, including a null reference when no listener is set, is caught
			// and logged rather than thrown into the broadcast.
			listenerRef.get().HeadsetAction(action);
		} catch (Exception e) {
			Log.e("EXC in HeadPlugReceiver.java.performHeadPlugListener", "See stack trace on next line.");
			e.printStackTrace();
		}
	}
	

		
	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (DEBUG)
			Log.e("HeadPlugReceiver", "received intent: " + intent.getAction());
		String actionAsString = intent.getAction();
		if ("android.intent.action.HEADSET_PLUG".equals(actionAsString) || "android.media.AUDIO_BECOMING_NOISY".equals(actionAsString)) {
			if (DEBUG)
				Log.e("HeadPlugReceiver", "intent is headset plug");
			// If the extras or the "state" key are missing, state stays 0 and the event counts as
			// an unplug; any non-zero state is only logged.
			int state = 0;
			try {
				state = intent.getExtras().getInt("state");
			} catch (Exception e) {
			}
			if (state == 0) {
				performOnHeadPlugListener(HeadsetAction.Unplugged);
			} else {
				if (DEBUG)
					Log.e("HeadPlugReceiver", "state code of HEADSET_PLUG: " + state);
			}
			return;
		}
		if (intent.getAction().equals("android.intent.action.MEDIA_BUTTON")) {
			if (DEBUG)
				Log.e("HeadPlugReceiver", "intent is media button");
			KeyEvent event = (KeyEvent) intent.getExtras().get("android.intent.extra.KEY_EVENT");
			// Only key-down is forwarded, so one press (down then up) yields one action.
			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return;
			
		
			// Hook and play/pause both map to Toggle; key codes without a case are ignored.
			switch (event.getKeyCode()) {
			case kKeyEvent_KEYCODE_HEADSETHOOK:
			case kKeyEvent_KEYCODE_MEDIA_PLAY_PAUSE:
				performOnHeadPlugListener(HeadsetAction.Toggle);
				break;

			case kKeyEvent_KEYCODE_MEDIA_PAUSE:
				performOnHeadPlugListener(HeadsetAction.Pause);
				break;

			case kKeyEvent_KEYCODE_MEDIA_STOP:
				performOnHeadPlugListener(HeadsetAction.Stop);
				break;
			
			case kKeyEvent_KEYCODE_MEDIA_PLAY:
				performOnHeadPlugListener(HeadsetAction.Play);
				break;
			}
		}
	}
}
