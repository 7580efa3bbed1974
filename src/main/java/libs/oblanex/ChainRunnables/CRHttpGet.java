/*
 * Downloads a URL through java.net.URL.getContent and stores all bytes read as Result. A missing
 * URL is looked up, in order, as a string or byte array in the previous runnable's Result, then in
 * its own Result.
 */
package libs.oblanex.ChainRunnables;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class CRHttpGet extends ChainRunnable {

	private String Url = null;
	
	public CRHttpGet(String url) {
		Url = url;
	} 
	
	@Override
	public void run() { 
		this.Success = false;
		try {
			// The literal text null counts as missing, like a null reference.
			if(Url == null || Url.equals("null")) {
				Url = (String)this.PreviousRunnable.Result;
			} 
		} catch(Throwable T) { }
		try {
			if(Url == null || Url.equals("null")) {
				Url = new String((byte[])this.PreviousRunnable.Result);
			} 
		} catch(Throwable T) { }
		try {
			if(Url == null || Url.equals("null")) {
				Url = (String)this.Result;
			} 
		} catch(Throwable T) { }
		try {
			if(Url == null || Url.equals("null")) {
				Url = new String((byte[])this.Result);
			} 
		} catch(Throwable T) { }
		// A URL still missing makes new URL throw below, so Result ends null and Success false.
		if(Url == null || Url.equals("null")) Url = null;
		InputStream is = null;
		try {
			URL url = new URL(Url);
	    	is = (InputStream) url.getContent();
	    	byte[] buffer = new byte[8192];
	    	int bytesRead; 
	    	ByteArrayOutputStream output = new ByteArrayOutputStream();
	    	while ((bytesRead = is.read(buffer)) != -1)
	    	{
	    		output.write(buffer, 0, bytesRead);
	    	}
	    	this.Result = output.toByteArray();
	    	this.Success = true;
		} catch(Throwable T) { this.Result = null; }
		try { is.close(); } catch(Throwable T) { }
		
		super.run();
	}
	
}
