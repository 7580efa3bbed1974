/*
 * Deletes every entry in the bundle directory and its cache directory whose name is not in a keep
 * set, working on its own thread. The keep set is the KeepFiles names, each hashed with
 * ChainRunnable.md5, plus DataBundle.protectedFiles added unchanged. The constructor registers
 * with the bundle, and the bundle's RegisteredAsBundleController call supplies the directory names
 * and the Handler that run needs. Listener callbacks for start, end and exception are all posted
 * to that Handler.
 */
package libs.oblanex.Data;

import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

import libs.oblanex.ChainRunnables.ChainRunnable;
import libs.oblanex.Controllers.ThreadController;

public class DataBundleCleaner implements DataBundle.DataBundleController, Runnable, Thread.UncaughtExceptionHandler
{
	// notification handlers	
	public static interface Listener
	{
		/**
		 * Started is posted when run begins and Ended after both directories are swept; Exception
		 * comes from uncaughtException when run throws.
		 */
		void DataBundleCleanerStarted(DataBundleCleaner Cleaner);	
		void DataBundleCleanerEnded(DataBundleCleaner Cleaner);	
		void DataBundleCleanerException(DataBundleCleaner Cleaner);	
	}


	private DataBundle 				_dataBundle;
	private DataBundle.BundleName 	_dirManager;
	private DataBundle.FileList 	_filesManager;
	private DataBundle.Info 		_dict;
	private Handler					_handler;
	
	// private vars
	private Listener    				L      	= null;
	/**
	 * Callers add plain names here; run hashes each one before comparing it with the names on
	 * disk.
	 */
	private ArrayList<String>			filesToKeep = new ArrayList<String>();
	public ArrayList<String> KeepFiles() { return this.filesToKeep; };
	
	private Thread _thread = null;
	public Listener Listener() { return L; };

	
	public DataBundleCleaner(DataBundle theBundleInstance)
	{
		theBundleInstance.RegisterDataBundleController(this);
	}
	
	public void SetListener(Listener _listener) { L = _listener; };
	
	/**
	 * Each call creates a new thread for run, and the uncaught handler sends any throwable from
	 * run to uncaughtException.
	 */
	public void Start()
	{
		_thread = new Thread(this);
		_thread.setUncaughtExceptionHandler(this);
		_thread.start();
	}
	
	public void uncaughtException(Thread t, Throwable exception)
	{
		try
		{
		  // The inner catch drops listener failures, such as no listener being set, and the outer
		  // catch drops posting failures, so the log lines below still run.
		  _handler.post(new Runnable() { public void run() { try { L.DataBundleCleanerException(DataBundleCleaner.this);  }catch(Throwable exc){} }});
		}
		catch(Throwable t2)
		{
			
		}
		android.util.Log.e("Cleaner", "Uncaught Exception, stack trace on next line");		
		exception.printStackTrace();
	}

	
	/**
	 * Keeps the directory manager, file list, info dictionary and Handler that run and its
	 * callbacks use; the ThreadController is not stored.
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
		_dataBundle 		= Bundle;
		_dirManager 		= DirectoryManager;
		_filesManager 		= FilesManager;
		_dict 				= InfoDict;
		_handler            = asyncHandler;
	}

	public void run()
	{
		try { _handler.post(new Runnable() { public void run() { try { L.DataBundleCleanerStarted(DataBundleCleaner.this ); }catch(Throwable exc){}} }); } catch (Throwable t){};
		
		ArrayList<String> md5s = new ArrayList<String>();
		for (String s : this.filesToKeep)
		{
			s = ChainRunnable.md5(s);			
			md5s.add(s);
		}
		// Protected names skip hashing, so they must already match the names on disk.
		for (String s : DataBundle.protectedFiles)
		{
			md5s.add(s);
		}
		
		
		// now check to see which files are not protected and should be deleted
		File _bundle = new File(this._dirManager.DirName);		
		File[] bundleFiles = _bundle.listFiles();
		for (File f : bundleFiles)
		{
			// A file survives only on an exact name match: keeping "a.png" spares the entry named
			// md5("a.png"), and every other entry is passed to delete.
			if (!md5s.contains(f.getName()))
			{
				f.delete();
			}
		}
		
		// The same filter is applied to the cache directory.
		File _cache = new File(this._dirManager.CacheDirName);
		File[] cacheFiles = _cache.listFiles();
		for (File f : cacheFiles)
		{
			if (!md5s.contains(f.getName()))
			{
				f.delete();
			}
		}
		
		
		// Ended is posted only after both sweeps have completed without throwing.
		try { _handler.post(new Runnable() { public void run() { try { L.DataBundleCleanerEnded(DataBundleCleaner.this); }catch(Throwable exc){} }}); } catch (Throwable t){};
	}
	
	
}
