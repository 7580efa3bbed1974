/*
 * Writes bytes to the file at the given path, creating missing parent folders first. The bytes
 * come from the previous runnable's Result, or from a String there encoded with the platform
 * default charset. Success is set only when the write completes.
 */
package libs.oblanex.ChainRunnables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CRWriteFile extends ChainRunnable {
	
	private String _filePath =null;
	
	public CRWriteFile(String filePath) {
		_filePath = filePath;	
	}
	
	@Override
	public void run() {
		/* Create the folder path if it doesn't exist */
		File directories = new File(_filePath).getParentFile();
		// getParentFile is null for a bare file name, which then resolves against the current
		// directory.
		if(directories != null && ! directories.exists() )
		{
			directories.mkdirs();
		}
		try { byte[] t = (byte[])PreviousRunnable.Result; Result = t; } catch (Throwable t) {  }
		try { if (Result == null) { byte[] t = (byte[])Result; Result = t; } } catch (Throwable t) {  }
		try { if (Result == null) { String t  = (String)PreviousRunnable.Result; Result = t.getBytes(); } } catch (Throwable t) {  }
		try { if (Result == null) {String t = (String)Result; Result = t.getBytes(); } } catch (Throwable t) {  }
		
		// Write the data to the file
		if (Result!= null) {
			
			
			OutputStream os = null;
			
			try {
		    File file = new File(_filePath);
		    if (!file.exists())
		    	file.createNewFile();
		    
		    
		    // FileOutputStream truncates an existing file, so old content is replaced rather than
		    // appended to.
		    os = new FileOutputStream(_filePath);
		    os.write((byte[])Result);
		    Success = true;
			} catch (Throwable t) { t.printStackTrace(); }
			// The stream is closed even when the write failed. A null stream throws into the empty
			// catch.
			try { os.close(); } catch (Throwable t3) { }				
		}
		
	super.run();
	}
}
