/*
 * Records listening sessions and posts them to a measurement server. The player calls setStarted
 * when a stream starts and setEnded when it stops, and each writes a timestamp into one shared
 * preferences file, so instances built for separate events all see the same values. sendApptimizr
 * reads those values and the consent flag that setOptIn writes. It then posts them as form fields
 * from a new thread, so the caller never waits on the network.
 */
package libs.oblanex.Apptimizr;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import libs.oblanex.R;

/**
 * Listening measurement: the player tells it of each stream start and stop. Every event makes a
 * new instance, so the times are kept in the SharedPreferences "Apptimizr", as is the user's
 * consent, which TOS_TIR_Activity gives or takes back.
 */
public class Apptimizr
{
	public static final String SERVER = "http://stats.station.example/";
	
	private static final String PREFS = "Apptimizr";
	private static final String OPT_IN = "optIn";
	private static final String START = "start";
	private static final String END = "end";
	private static final String CATEGORY = "category";
	
	private Context _context;
	private String _securityKey;
	
	public Apptimizr(Context context) {
		// The key comes from a string resource, so every caller that passes only a context sends
		// the same key.
		this(context, context.getString(R.string.tuneInSecurityNumber));
	}
	
	public Apptimizr(Context context, String securityKey) {
		// The application context is kept, so an instance that outlives the activity that built it
		// does not hold on to that activity.
		_context = context.getApplicationContext();
		_securityKey = securityKey;
	}
	
	private SharedPreferences prefs() {
		// Every call opens the same private file by name; the stored values, not this object,
		// carry state from one instance to the next.
		return _context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
	
	public boolean isOptedIn() {
		return prefs().getBoolean(OPT_IN, false);
	}
	
	public void setOptIn(boolean optIn) {
		// commit writes before it returns, so an isOptedIn on any instance right after reads the
		// new value.
		prefs().edit().putBoolean(OPT_IN, optIn).commit();
	}
	
	/**
	 * Starts a session without a category (-1).
	 */
	public void setStarted() {
		setStarted(-1);
	}
	
	public void setStarted(int category) {
		// Start time and category go in one edit, so a send never pairs a new start with the
		// category of an older one.
		prefs().edit()
			.putLong(START, System.currentTimeMillis())
			.putInt(CATEGORY, category)
			.commit();
	}
	
	public void setEnded() {
		prefs().edit().putLong(END, System.currentTimeMillis()).commit();
	}
	
	/**
	 * Posts what was recorded as form fields to SERVER, on a background thread. Only a start is
	 * followed by a send, so "end" is the end of the session before it (0 before the first stop).
	 * Times are milliseconds since 1970. Nothing is sent without consent, unless the resource
	 * tuneInOverrideOptIn is true.
	 */
	public void sendApptimizr() {
		if (!isOptedIn() && !_context.getResources().getBoolean(R.bool.tuneInOverrideOptIn))
			return;
		
		SharedPreferences p = prefs();
		// The body is built on the calling thread from the values stored at this moment, so a stop
		// recorded later does not change it. The text fields are URL-encoded; the numbers need no
		// encoding. For example, start 1000 with no stop yet and no category gives
		// start=1000&end=0&category=-1.
		final String body = "package=" + encode(_context.getPackageName())
			+ "&key=" + encode(_securityKey)
			+ "&start=" + p.getLong(START, 0)
			+ "&end=" + p.getLong(END, 0)
			+ "&category=" + p.getInt(CATEGORY, -1);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection)new URL(SERVER).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					// Reading the response code completes the request; the code is only logged,
					// and a failed send is not tried again.
					Log.d("Apptimizr", "sent, response " + conn.getResponseCode());
				} catch (Exception e) {
					Log.e("Apptimizr", "send failed: " + e);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
	}
	
	private static String encode(String s) {
		// A failed encoding gives an empty field, so the send still goes ahead.
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
