package libs.oblanex.ChainRunnables;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * A ChainRunnable to read data from the Cache.
 * 
 */
public class CRReadCache extends ChainRunnable {
	
	// Constants and delcarations.

	private String Url = null;
	private Context context = null;
	private String CacheFile = null;
	private boolean FileInContext = false;

	// Constructors. Just set data.

	public CRReadCache(Context ctx) {

		Url = null;
		context = ctx;
	}

	/**
	 * 
	 * @param ctx Android context
	 * @param url Url used as cache key
	 */
	public CRReadCache(Context ctx, String url) {

		Url = url;
		context = ctx;
	}

	/**
	 * 
	 * @param ctx Android context
	 * @param url Url used as cache key
	 * @param inContext use context data area
	 */
	public CRReadCache(Context ctx, String url, boolean inContext) {

		Url = url;
		context = ctx;
		FileInContext = inContext;
	}

	@Override
	public void run() {

		// Find parameters not given to constructor.
		Success = false;
		
		// Url lookup order: constructor value, previous Result as String, then as bytes, then this
		// runnable's own Result as String, then as bytes. The first non-null wins and failed casts
		// are ignored.
		try {
			if(Url == null) Url = (String) PreviousRunnable.Result;	
		} catch (Throwable e) {  } // Just continue

		try {
			if(Url == null) Url = new String ((byte[]) PreviousRunnable.Result);	
		} catch (Throwable e) {  } // Just continue
		
		try {
			if(Url == null) Url = (String) Result;	
		} catch (Throwable e) {  } // Just continue
		
		try {
			if(Url == null) Url = new String ((byte[]) Result);	
		} catch (Throwable e) {  } // Just continue
		
		
		// In-context mode reads the file named md5(Url) from the app's private files area.
		if (FileInContext) {

			byte[] buffer = new byte[1024];
			BufferedInputStream inputStream = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {

				inputStream = new BufferedInputStream(context
						.openFileInput(ChainRunnable.md5(Url)));

				int charCount = -1;
				while ((charCount = inputStream.read(buffer)) > -1) {
					baos.write(buffer, 0, charCount);
				}

			} catch (Throwable e) { } // just continue

			try {
				inputStream.close();
			} catch (Throwable e) { }
            
			// A missing or unreadable file still yields an empty array with Success true,
			// indistinguishable from an empty file.
			Result = baos.toByteArray();
			Success = true;
			
		} else {

        	// Same path scheme as CRPrecacheFiles.FileNameForUrl; both must stay in sync or cached
        	// files are not found.
        	String cacheDir = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
            	
            	cacheDir = Environment.getExternalStorageDirectory() + "/temp";
            	File test = new File(cacheDir);
            	test.mkdirs();
                CacheFile = (cacheDir + "/" + ChainRunnable.md5(Url));
                
            } else {
            
            	File _cacheDir = context.getApplicationContext().getCacheDir();
            	try
            	{
            		cacheDir = _cacheDir.getAbsolutePath();
            	} catch (Throwable t) { } //just continue
                CacheFile = (cacheDir + "/" + ChainRunnable.md5(Url));

            }

            InputStream in = null;
			try {

				in = new FileInputStream(CacheFile);

				byte[] bytes = new byte[8192];
	            int n;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            while ((n = in.read(bytes)) > -1) {
	                baos.write(bytes, 0, n);
	            }
	            Result = baos.toByteArray();
				
				// Set only after a complete read; a missing file leaves Success false and Result
				// unchanged.
				Success = true;

			} catch (Throwable e) { } // just continue

			try {
				in.close();
			} catch (Throwable e) { } //just continue
			
		}
		
		// The base run is invoked in both modes whatever the outcome.
		super.run();
	}
	
	

}
