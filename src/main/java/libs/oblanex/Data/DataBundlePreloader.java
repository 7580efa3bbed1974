/*
 * Preloads a list of URLs into the bundle and reports start, progress and finish to a Listener.
 * Start debounces on the bundle's Handler and then runs _startInternal, which fixes the total and,
 * for each URL, either asks DataBundle to download it with this object as DownloadListener or
 * counts it as already done. Each completion increments the finished count. When that count
 * reaches the total, both counters reset and Finished is posted; otherwise Progress is posted.
 * OverwriteURLs forces a download even when the file already exists.
 */
package libs.oblanex.Data;

import android.os.Handler;

import java.util.ArrayList;

import libs.oblanex.Controllers.ThreadController;

public class DataBundlePreloader implements DataBundle.DataBundleController, DataBundle.DownloadListener
{
	
	public static interface Listener
	{
		void DataBundlePreloaderStarted(DataBundlePreloader Preloader);
		void DataBundlePreloaderProgress(DataBundlePreloader Preloader, int numFinishedDownloads, int numTotalDownloads);
		void DataBundlePreloaderFinished(DataBundlePreloader Preloader);
	}

	/**
	 * A single fixed instance lets Start cancel a pending run with removeCallbacks, so several
	 * Start calls within 200 ms lead to one _startInternal.
	 */
	private Runnable          		_starter            = new Runnable() { public void run() { _startInternal(); }};
	private DataBundle 		  		_dataBundle;
	private DataBundle.BundleName 	_dirManager;
	private DataBundle.FileList 	_filesManager;
	private ThreadController  		_threadController;
	private DataBundle.Info 		_infoDict;
	private Handler			  		_asyncHandler;

	private ArrayList<String> _urls               = new ArrayList<String>();
	/**
	 * Not cleared by _startInternal, so these URLs stay forced on later runs.
	 */
	private ArrayList<String> _overwriteUrls      = new ArrayList<String>();

	private Listener 		  L      	          = null;
	
	private int               _downloadsFinished  = 0;
	private int               _downloadsTotal     = 0;

	public ArrayList<String> URLs() { return this._urls; };
	public ArrayList<String> OverwriteURLs() { return this._overwriteUrls; };

	public DataBundlePreloader(DataBundle db)
	{
		this._dataBundle = db;
		this._dataBundle.RegisterDataBundleController(this);
	}
	
	private void _startInternal()
	{
		// The total is fixed before the loop. With three URLs that are all present, the
		// synchronous completions count up to 3, and the third one resets the counters and posts
		// Finished.
		this._downloadsTotal = _urls.size();
		
		try
		{
			// _startInternal runs from the Handler, so these calls happen on that thread; any
			// failure in the listener is swallowed.
			this.L.DataBundlePreloaderStarted(this);
			this.L.DataBundlePreloaderProgress(this, _downloadsFinished, _downloadsTotal);
		}
		catch (Throwable t)
		{
				
		}
		
		try
		{
			for (String s : this._urls)
			{
				boolean overwrite = false;
				if (this._overwriteUrls.contains(s)) overwrite = true;	

				// A URL in OverwriteURLs is fetched again even if the file exists, and
				// overwrite=true is passed on to the bundle.
				if (overwrite || !this._dataBundle.FileExistsInBundle(s))
				{
					android.util.Log.e("DataBundlePreloader", "loading " + s);
					this._dataBundle.DownloadBundleFileFromUrl(s, this, overwrite);
				}
				else
				{
					// A file that is already present counts as finished with null data, so the
					// finished count still reaches the total.
					this.DownloadCompletedForUrl_Threaded(s, null);						
				}
			}					
		}
		catch (Throwable t)
		{
			
		}

		
		// The list is replaced, not cleared, so a list obtained earlier from URLs() keeps its
		// items but is no longer used.
		this._urls = new ArrayList<String>();
	}
	
	@Override
	public void DownloadCompletedForUrl_Threaded(String url, byte[] data) 
	{
		_downloadsFinished++;
		if (_downloadsTotal == _downloadsFinished)
		{
			// Resetting here lets a later Start count from zero.
			this._downloadsFinished = 0;
			this._downloadsTotal    = 0;			
			
			this._asyncHandler.post(new Runnable() { public void run() { try { L.DataBundlePreloaderFinished(DataBundlePreloader.this);  }catch (Throwable t){} }});
		}
		else
		{
			// The posted Runnable reads the counter fields when it runs, so it may report values
			// newer than the ones at post time.
			this._asyncHandler.post(new Runnable() { public void run() { try { L.DataBundlePreloaderProgress(DataBundlePreloader.this,  _downloadsFinished, _downloadsTotal);  }catch (Throwable t){} }});
		}
	}
	
	
	public Listener Listener() { return this.L; };

	/**
	 * _dataBundle is already set by the constructor, before registration.
	 */
	@Override
	public void RegisteredAsBundleController(
			DataBundle Bundle,
			DataBundle.BundleName DirectoryManager,
			DataBundle.FileList FilesManager,
			ThreadController Controller,
			DataBundle.Info InfoDict,
			Handler asyncHandler)
	{
		this._dirManager 		= DirectoryManager;
		this._filesManager 		= FilesManager;
		this._threadController  = Controller;
		this._infoDict          = InfoDict;
		this._asyncHandler      = asyncHandler;
	}

	public void SetListener(Listener _listener) { this.L = _listener; };

	public void Start()
	{
		_asyncHandler.removeCallbacks(_starter);
		
		if (_urls.size() > 0)
		{
		  // A 200 ms delay leaves time for further URLs or Start calls to be merged into one run.
		  _asyncHandler.postDelayed(_starter, 200);		
		}
		else
		{
			this._asyncHandler.post(new Runnable() { public void run() 
			{
				try 
				{ 
					L.DataBundlePreloaderStarted(DataBundlePreloader.this); 
					// With nothing to load, listeners still get Started, a Progress where finished
					// equals total (2 of 2), and then Finished.
					L.DataBundlePreloaderProgress(DataBundlePreloader.this, 2, 2); 
					L.DataBundlePreloaderFinished(DataBundlePreloader.this);		
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
				}
			});
		}		
	}

}
