/*
 * Writes the bytes reached through the previous runnable's Result, or this runnable's own, to a
 * cache file named after ChainRunnable.md5 of the Url. With FileInCache set, the file goes to the
 * app's private internal files. Otherwise it goes to a temp folder on external storage when that
 * is mounted, or else to the app cache directory. Success is set only after the bytes are written.
 */
package libs.oblanex.ChainRunnables;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class CRWriteCache extends ChainRunnable {

	private Context c = null;
	private String Url = null;
	private String CacheFile = null;
	private boolean FileInCache = false;
	public static MessageDigest digest = null;
	
	
	
	
	public CRWriteCache(Context C, String	url) {
		Url = url;
		c = C;		
	}
	
	public CRWriteCache(Context C, String url, boolean fileInCache) {
		Url = url;
		c = C;
		FileInCache = fileInCache;
	}
	
	
	@Override
	public void run() {
		Success = false;
		// A Result that is already set wins. A String is turned into bytes with the platform
		// default charset, and other values pass through to the byte[] cast below, where a wrong
		// type fails and leaves Success false.
		try { if (Result == null) Result = ((String)PreviousRunnable.Result).getBytes(); } catch (Throwable t) {}
		try { if (Result == null) Result = PreviousRunnable.Result; } catch (Throwable t) {}
		try { if (Result != null) Result = ((String)Result).getBytes(); } catch (Throwable t) {}
		if(FileInCache) {
				if(Result !=null) {
					OutputStream os = null;
					
					try {
				    // MODE_PRIVATE overwrites any existing file of that name and keeps it readable
				    // only by this app.
				    os = new BufferedOutputStream(c.openFileOutput(ChainRunnable.md5(Url), Context.MODE_PRIVATE));
				    byte[] buffer = (byte[])Result;
				    os.write(buffer);
				    Success = true;
					} catch (Throwable t) { }
					// Close runs outside the write's try, so the stream is closed even after a
					// failed write. A null stream just throws into the empty catch.
					try { os.close(); } catch (Throwable t3) { }				
				} // Result != null // FILE
		}		
		else {
		
			if (Result != null) {
				
				// First create the local cache path to save the data to
				String cacheDir = null;
				String state = Environment.getExternalStorageState();
				if ( Environment.MEDIA_MOUNTED.equals(state)) {
					cacheDir = Environment.getExternalStorageDirectory() + "/temp";
					File test = new File(cacheDir);
					// Creates the temp folder and any missing parents before the file is opened.
					test.mkdirs();
					CacheFile = cacheDir +  "/" + ChainRunnable.md5(Url);
				}
				else {
					File _cacheDir = c.getApplicationContext().getCacheDir();
					try { cacheDir = _cacheDir.getAbsolutePath(); } catch (Throwable t) { }
					CacheFile = cacheDir +  "/" + ChainRunnable.md5(Url);
				}
			
				OutputStream os = null;
				
				try {
			    File file = new File(CacheFile);
			    if (!file.exists())
			    	file.createNewFile();
			    
			    
			    os = new FileOutputStream(CacheFile);
			    byte[] buffer = (byte[])Result;
			    os.write(buffer);
			    Success = true;
				} catch (Throwable t) { t.printStackTrace(); }
				try { os.close(); } catch (Throwable t3) { }				
			}			
		}
	super.run();
	}
}
