package libs.oblanex.ChainRunnables;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Precaches files into App cache 
 */
public class CRPrecacheFiles extends ChainRunnable {

	protected ArrayList<String> _urls = null;
	protected Context context = null;
	protected int currentIndex = -1;
	protected Listener _listener = null;
	
	/**
	 * Constructor. No Urls specified yet. Specify Urls using AddUrl later.
	 * @param ctx Android Context for caching.
	 */
	public CRPrecacheFiles (Context ctx) {
		context = ctx;
		_urls = new ArrayList<String>();
	}
	
	/**
	 * Loads all added urls which are not cached yet into the cache
	 * and informs the listener, if set.
	 */
	 public void run() {

	     	Success = false;
	     	
	     	try {
	     		currentIndex = 0;
	     		// maxIndex is size minus one, so an empty list gives -1, the loop is skipped and
	     		// only the finished callback fires.
	     		int maxIndex = _urls.size()-1;
	     		while (currentIndex <= maxIndex) {
		     		String url = _urls.get(currentIndex);
		     		File f = new File(FileNameForUrl(url));
		     		// An existing file counts as cached: no download and no loaded-file callback
		     		// for that index.
		     		if (!f.exists()) {
			     		try {
			     	    	CRHttpConnection conn = new CRHttpConnection(CRHttpConnection.kMethodTypeGet, url);   
			    	        CRWriteCache wr = new CRWriteCache(context, url);
			    	        // The writer is attached as the connection's next runnable before the
			    	        // connection runs.
			    	        conn.addNextRunnable(wr);
			    	        conn.run();
				        	try
				        	{
				        		// Reported after every download attempt, successful or not; three
				        		// urls give Index 0 to 2 with MaxIndex 2.
				        		_listener.CRPrecacheFilesLoadedFile(this, currentIndex, maxIndex);
				        	} catch (Throwable t) {  } // Try, but don't worry about it..
				        	System.gc();
			     		} catch (Throwable t) {
			     			t.printStackTrace();
			     		} // just continue
		     		} // no need to load into cache, data exists already
	     			currentIndex++;
	     		}
	     	} catch (Throwable t) {  } // If want to be done, be done
    	
	     	// Reached even when the loop threw, so the finished callback and Success = true always
	     	// follow.
	     	try
	     	{
	     	 	_listener.CRPrecacheFilesFinished(this);
	     	} catch (Throwable t) {  } // Try, but don't worry about it..
	     	
	     	Success = true;
	    
	        super.run();

	}

	 /**
	  * Adds a url to the list of urls that will be precached.
	  * @param Url
	  */
	 public void AddUrl(String Url) {
		 
		 _urls.add(Url);
	 }

	 /**
	  * Sets the listener for callbacks.
	  * @param listener
	  */
	 public void SetListener(Listener listener) {
		 
		 _listener = listener;
	 }
	 
	 public Listener Listener() {
		 return _listener; 
	 }
	 
	 /**
	  * Listener for callbacks
	  */
	 public static interface Listener {

		/**
		 * Callback for loaded files. Called on the thread running this ChainRunnable.
		 * @param sender The ChainRunnable executing the calls.
		 * @param Index Index of the file that was pre-cached
		 * @param MaxIndex Max loop index (numberOfFiles - 1)
		 */
		 public void CRPrecacheFilesLoadedFile(CRPrecacheFiles sender, int Index, int MaxIndex);
		 
		/**
		 * The chain runnable finished.
		 * @param sender The ChainRunnable executing the calls.
		 */
		 public void CRPrecacheFilesFinished(CRPrecacheFiles sender);
	 }

	// private protected methods
	
	protected String FileNameForUrl(String Url) {

    	// Must resolve to the same path CRReadCache builds in its non-context mode: "/temp" on
    	// mounted external storage, else the app cache dir, with md5 of the url as file name.
    	String cacheDir = null;
        String state = Environment.getExternalStorageState();
        String s;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
        	
        	cacheDir = Environment.getExternalStorageDirectory() + "/temp";
        	File test = new File(cacheDir);
        	// Creating the directory is a side effect of computing the name.
        	test.mkdirs();
            s = (cacheDir + "/" + ChainRunnable.md5(Url));
            
        } else {
        
        	File _cacheDir = context.getApplicationContext().getCacheDir();
        	try
        	{
        		cacheDir = _cacheDir.getAbsolutePath();
        	} catch (Throwable t) { } //just continue
    		s = (cacheDir + "/" + ChainRunnable.md5(Url));

        }
		return s;
	}

}
