/*
 * Keeps a named folder on external storage, and downloads URLs into it. The folder holds a list of
 * bundle files, a key/value info file and a cache subfolder. Logical file names are hashed with
 * ChainRunnable.md5 to form on-disk names. Bundle files are also recorded by logical name in the
 * .Files list, which ContentsOfBundleFile consults, while cache files are not listed. The .Files
 * and .Info contents live in memory and are written back by FileWriter runnables, posted on the
 * Async handler 750 ms after the latest change or run at once through SynchronizeNow. Downloads
 * are queued as FileDownloader runnables on the ThreadController and report back to a
 * DownloadListener through ObjectFinished.
 */
package libs.oblanex.Data;

import android.os.Environment;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import libs.oblanex.ChainRunnables.CRHttpConnection;
import libs.oblanex.ChainRunnables.ChainRunnable;
import libs.oblanex.Controllers.ThreadController;
import libs.oblanex.Interop.WReachability;

public class DataBundle {
	public static final boolean DEBUG = false;

	/**
	 * When set, every download sends a fixed browser-style User-Agent header; being static, it
	 * applies to every bundle at once.
	 */
	public static boolean useUserAgent = false;

	/**
	 * Process-wide instance set by SetSharedDataBundle or DefineAsSharedBundle; it stays null
	 * until one of them is called.
	 */
	private static DataBundle __sharedBundle = null;
	public static void SetSharedDataBundle(DataBundle shared){__sharedBundle = shared;}
	public static DataBundle SharedDataBundle(){return __sharedBundle;}

	/**
	 * Resolves the bundle's folders from its name; both paths stay null while external storage is
	 * not mounted, and IsAccessible fills them in later.
	 */
	public class BundleName{
		public BundleName(String name){
			ScreenName = name;
			String state = Environment.getExternalStorageState();
			if(Environment.MEDIA_MOUNTED.equals(state))initDirectories();
			else {
				DirName = null;
				CacheDirName = null;
			}
		}
		private void initDirectories(){
			// For example the name News gives the folder .SampleDataBundles/News_ followed by the
			// md5 of News, with cache inside it.
			DirName = Environment.getExternalStorageDirectory() + "/.SampleDataBundles/" + ScreenName + "_" + ChainRunnable.md5(ScreenName);
			CacheDirName = DirName + "/cache";
			// mkdirs on cache/created makes that path a directory, and in doing so also creates
			// the bundle and cache folders above it.
			File test = new File(CacheDirName + "/created");
			test.mkdirs();
		}
		/**
		 * Called before reads and writes; if storage became mounted after construction, this is
		 * where the folders are first created.
		 */
		public boolean IsAccessible(){
			String state = Environment.getExternalStorageState();
			boolean Accessible = Environment.MEDIA_MOUNTED.equals(state);
			if(Accessible && (DirName==null || CacheDirName==null))initDirectories();
			return Accessible;
		}
		public String ScreenName;
		public String DirName;
		public String CacheDirName;
	}
	private BundleName Directory = null;
	public String Directory() { return Directory.DirName; }
	public String CacheDirectory(){ return Directory.CacheDirName; }


	public static final String kFilesFile = ".Files";
	public static final String kInfosFile = ".Info";

	private FileList Files = null;
	private  ThreadController Thread = null;
	private final Handler Async;

	private final Info Info;

	/**
	 * On-disk file names that ClearBundle must keep; adding a name that is already present does
	 * nothing.
	 */
	private final ArrayList<String> ReservedBundleFileNames;
	public void AddReservedBundleFileName(String BundleFileName){
		if(!ReservedBundleFileNames.contains(BundleFileName))ReservedBundleFileNames.add(BundleFileName);
	}

	public void RemoveReservedBundleFileName(String BundleFileName){
		if(ReservedBundleFileNames.contains(BundleFileName))ReservedBundleFileNames.remove(BundleFileName);
	}

	public Handler Async(){ return Async; }
	public Info Info(){ return Info; }
	public ThreadController Thread(){ return Thread; }
	public static interface DataBundleController{
		public void RegisteredAsBundleController(DataBundle Bundle, BundleName Directory, FileList Files, ThreadController Thread, Info Info, Handler Async);
	}

	public static final String[] protectedFiles = {kFilesFile,kInfosFile};

	public DataBundle(String Name)
	{
		super();

		// Handler() binds to the constructing thread's Looper, so that thread needs a Looper and
		// every delayed write runs on it.
		Async = new Handler();
		Thread = new ThreadController();
		// Directory must be built before FileList and Info, whose constructors derive their file
		// paths from Directory.DirName and load them immediately.
		Directory = new BundleName(Name);
		Files = new FileList();
		Info = new Info();
		ReservedBundleFileNames = new ArrayList<String>();

	}


	/**
	 * Reads the whole file in 8 KB chunks; any failure, including a missing file, returns null
	 * rather than partial data, and the exception from closing a stream that never opened is
	 * swallowed.
	 */
	private byte[] __fileIn(String FileName)
	{
		FileInputStream in = null;
		byte[] data = null;
		try
		{
			in = new FileInputStream(FileName);
			final int BufferSize = 1024*8;
			byte[] buffer = new byte[BufferSize];
			int bytesRead;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while((bytesRead = in.read(buffer)) > -1)
			{
				baos.write(buffer, 0, bytesRead);
			}
			data = baos.toByteArray();
		}
		catch(Throwable e)
		{
		}
		try
		{
			in.close();
		}catch (Throwable e)
		{
		}
		return data;
	}
	/**
	 * Creates the file if needed and replaces its contents with data; returns true only when the
	 * write call finished without throwing.
	 */
	private boolean __fileOut(String FileName, byte[] data)
	{
		OutputStream os = null;
		boolean success = false;
		try
		{
			File f = new File(FileName);
			if(!f.exists())f.createNewFile();
			os = new FileOutputStream(FileName);
			os.write(data);
			success = true;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		try {
			os.close();
		} catch (Throwable e1) {}
		return success;
	}

	public static interface FileWriterDataSource{ byte[] Encode(); }
	/**
	 * Runnable posted by Synchronize; it calls Encode at run time, so the write reflects every
	 * change made up to then, and it does nothing when storage is unavailable.
	 */
	public class FileWriter implements Runnable{

		public String Filename = null;
		public FileWriterDataSource DataSource = null;

		public void run() {
			try {
				if(Directory.IsAccessible())__fileOut(Filename, DataSource.Encode());
			}catch (Throwable e) {}
		}
	}
	/**
	 * In-memory list of logical bundle file names, stored one per line in .Files; Files() hands
	 * out the ROFiles array copy, so callers do not hold the live list.
	 */
	public class FileList implements FileWriterDataSource{
		private final FileWriter Writer;
		private ArrayList<String> Files = null;
		private String[] ROFiles = new String[0];

		public FileList()
		{
			Writer = new FileWriter();
			Files = new ArrayList<String>();
			Writer.Filename = Directory.DirName + "/" + kFilesFile;
			Writer.DataSource = this;
			byte[] data = __fileIn(Writer.Filename);
			if(data!=null && data.length>0)
			{
				String contents = new String(data);
				String[] lines = contents.split("\n");
				for(String line : lines)Files.add(line);
				__syncRoFiles();
			}
		}

		/**
		 * Rebuilds the array only when its length differs from the list; AddFile and RemoveFile
		 * change the size by one, so each successful call rebuilds it.
		 */
		private void __syncRoFiles(){
			if(ROFiles.length != Files.size()) {
				ROFiles = new String[Files.size()];
				Files.toArray(ROFiles);
			}
		}

		/**
		 * A newline is emitted before an entry only after some non-empty entry has been written,
		 * so leading empty entries leave no line: the entries "", "a", "b" encode as a, newline,
		 * b.
		 */
		public synchronized byte[] Encode()
		{
			String contents = "";
			String nl = "";
			for(String app : Files)
			{
				contents += nl;
				if(app.length()>0)
				{
					contents += app;
					nl = "\n";
				}
			}
			byte[] data = contents.getBytes();
			return data;
		}

		public synchronized boolean IsPresent(String FileName){ return Files.contains(FileName); }
		/**
		 * Returns false for a name already listed, so the list holds no duplicates; a successful
		 * add schedules a write.
		 */
		public synchronized boolean AddFile(String FileName)
		{
			if(Files.contains(FileName)==false)
			{
				Files.add(FileName);
				Synchronize();
				__syncRoFiles();
				return true;
			}
			else
			{
				return false;
			}
		}
		public synchronized boolean RemoveFile(String FileName)
		{
			if(Files.contains(FileName))
			{
				Files.remove(FileName);
				Synchronize();
				__syncRoFiles();
				return true;
			}
			else
			{
				return false;
			}
		}

		public synchronized void RemoveAllFiles()
		{
			// The snapshot is emptied directly here, and the scheduled write stores an empty
			// .Files.
			Files = new ArrayList<String>();
			ROFiles = new String[0];
			Synchronize();
		}

		public String[] Files(){ return ROFiles; }

		/**
		 * Debounces writes: removing the pending Writer before posting means a burst of changes
		 * yields one write, 750 ms after the last change. The return value is always true.
		 */
		public boolean Synchronize()
		{
			Async.removeCallbacks(Writer);
			Async.postDelayed(Writer, 750);
			return true;
		}
		/**
		 * Writes on the calling thread at once, without cancelling a delayed write that is already
		 * pending.
		 */
		public void SynchronizeNow(){ Writer.run(); }

	}
	// Entries are stored as alternating key and value lines
	public class Info implements FileWriterDataSource{

		/**
		 * Even indexes of strings hold keys and the following odd indexes hold their values.
		 */
		private final FileWriter Writer;
		private ArrayList<String> strings = null;

		public Info() {
			Writer = new FileWriter();
			strings = new ArrayList<String>();
			Writer.Filename = Directory.DirName + "/" + kInfosFile;
			Writer.DataSource = this;

			load();
		}

		/**
		 * Joins all entries with newlines; a value's own newlines were already escaped by
		 * SetObjectForKey, so they survive as a backslash at the end of a line.
		 */
		public byte[] Encode() {
			String contents = "";
			String nl = "";
			for(String app : strings){
				contents += nl + app;
				nl = "\n";
			}
			byte[] data = contents.getBytes();
			return data;
		}

		/**
		 * Replaces the entries only for non-empty input; null or empty bytes keep the current
		 * entries.
		 */
		public Info InitWithBytes(byte bytes[]){
			if(bytes!=null && bytes.length>0){
				strings = new ArrayList<String>();
				String contents = new String(bytes);
				String[] lines = contents.split("\n");
				for(String line : lines){
					// A value line ending in a backslash goes on in the next line, as SetObjectForKey
					// writes a newline inside a value.
					int last = strings.size() - 1;
					// Example: key k with value a, newline, b is written as the lines k, a\ and b.
					// The line k is added, since -1 % 2 is -1 in Java. The line a\ lands at index
					// 1. The line b is then appended to it because index 1 is odd and ends in a
					// backslash.
					if(last % 2 == 1 && strings.get(last).endsWith("\\"))strings.set(last, strings.get(last) + "\n" + line);
					else strings.add(line);
				}
			}
			return this;
		}

		public void Synchronize()
		{
			Async.removeCallbacks(Writer);//since it may already be on the queue
			Async.postDelayed(Writer, 750);
		}
		public void SynchronizeNow(){ Writer.run(); }
		/**
		 * Runs from the constructor; a missing or unreadable file leaves the entries empty.
		 */
		private void load(){
			try{
				byte[] data = __fileIn(Writer.Filename);
				InitWithBytes(data);
			}catch (Throwable e) {}
		}

		/**
		 * Only the stored text Y counts as true; SetObjectForKey with false removes the key, so
		 * false and missing read alike.
		 */
		public boolean BooleanForKey(String Key){
			boolean tf = false;
			try{ tf = "Y".equals(StringForKey(Key)); }catch(Throwable e){ tf = false; }
			return tf;
		}
		/**
		 * The numeric getters return 0 when the key is missing or its value does not parse,
		 * because parsing null or bad text throws and is caught.
		 */
		public double DoubleForKey(String Key){
			double d = 0.0;
			try{ d = Double.parseDouble(StringForKey(Key)); }catch(Throwable e){  }
			return d;
		}
		public float FloatForKey(String Key){
			float f = 0.0f;
			try{ f = Float.parseFloat(StringForKey(Key)); }catch( Throwable e ){  }
			return f;
		}
		public int IntForKey(String Key){
			int i = 0;
			try{ i = Integer.parseInt(StringForKey(Key)); }catch (Throwable e) { i = 0; }
			return i;
		}
		/**
		 * indexOf finds the first matching entry; the entry after it is the value, with escaped
		 * newlines turned back into plain ones. Returns null when no entry matches.
		 */
		public String StringForKey(String Key){
			String ret = null;
			try{
				int actual = strings.indexOf(Key);
				if(actual >= 0){
					ret = strings.get(actual + 1).replace("\\\n", "\n");
				}
			}catch (Throwable e){}
			return ret;
		}
		public void RemoveObjectForKey(String Key){
			int keyPos = strings.indexOf(Key);
			if(keyPos >= 0){
				// Removing at keyPos twice drops the key and then its value, which has shifted
				// down into keyPos.
				strings.remove(keyPos);
				strings.remove(keyPos);
				Synchronize();
			}
		}

		public void SetObjectForKey(boolean Object, String Key){
			if(Object == true){
				SetObjectForKey("Y", Key);
			}else{
				RemoveObjectForKey(Key);
			}
		}
		public void SetObjectForKey(double Object, String Key){
			SetObjectForKey("" + Object, Key);
		}
		public void SetObjectForKey(float Object, String Key){
			SetObjectForKey("" + Object, Key);
		}
		public void SetObjectForKey(int Object, String Key){
			SetObjectForKey("" + Object, Key);
		}
		public void SetObjectForKey(String Object, String Key){
			int keyPos = strings.indexOf(Key);
			// Each newline gets a backslash before it so that InitWithBytes can rejoin the lines
			// that split produces.
			if(Object != null)Object = Object.replace("\n", "\\\n");
			if(keyPos<0) {
				strings.add(Key);
				strings.add(Object);
			} else {
				// An existing key keeps its position; only its value slot is replaced.
				strings.remove(keyPos + 1);
				strings.add(keyPos + 1,Object);
			}
			Synchronize();
		}

	}

	/**
	 * Called from the downloader's run; it passes the URL and the data, which may be null, to the
	 * listener, and any failure, such as a downloader with no Assoc, is swallowed.
	 */
	protected void ObjectFinished(Object ThreadObject){
		try{
			FileDownloader Downloader = (FileDownloader)ThreadObject;
			Downloader.Assoc.L.DownloadCompletedForUrl_Threaded(Downloader.Url, Downloader.Data);
		}catch (Throwable e) {

		}
	}

	public static interface DownloadListener{
		public void DownloadCompletedForUrl_Threaded(String Url, byte[] Data);
	}

	/**
	 * Pairs a listener with its downloader; the download methods fill both fields before queuing.
	 */
	public class DownloadListenerAssoc{
		FileDownloader D;
		DownloadListener L;
	}

	public class FileDownloader implements Runnable {

		private final String Url;
		private final String Filename;
		private final BundleName MyDir;
		private FileList MyList;
		public byte[] Data;
		public DownloadListenerAssoc Assoc;
		private boolean overwriteFile;

		private boolean Success;
		/**
		 * Bundle downloads go into the bundle folder and are listed in Files; other downloads go
		 * into the cache folder with no list. In both cases the file name is the md5 of the URL.
		 */
		public FileDownloader(String url, boolean BundleFile){
			Assoc = null;
			Data = null;
			overwriteFile = false;

			Success = false;
			Url = url;
			MyDir = Directory;
			Filename = (BundleFile?MyDir.DirName:MyDir.CacheDirName) + "/" + ChainRunnable.md5(url);
			MyList = BundleFile?Files:null;
		}

		/**
		 * Uses the given path as is and lists nothing.
		 */
		public FileDownloader(String url, String filename){
			Assoc = null;
			Data = null;
			overwriteFile = false;
			Success = false;
			Url = url;
			MyDir = Directory;
			Filename = filename;
			MyList = null;
		}

		public void run() {
			File f = new File(Filename);
			// Never replace an existing file while offline
			if ( WReachability.shared.ConnectionType().ModeValue() == WReachability.ReachabilityMode.Offline.ModeValue() ) overwriteFile = false;
			// A non-empty local copy is reused when overwriting is off and storage is accessible;
			// this path always sets Success to true.
			if (!overwriteFile && f.exists() && f.length()>0 && MyDir.IsAccessible()) {
				Data = __fileIn(Filename);
				Success = true;
				ObjectFinished(this);
			} else {
				CRHttpConnection conn = new CRHttpConnection(CRHttpConnection.kMethodTypeGet, Url);
				if (useUserAgent) {
					conn.AddHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_5) AppleWebKit/600.1.17 (KHTML, like Gecko) Version/7.1 Safari/537.85.10");
				}
				try {
					// Otherwise the URL is fetched with GET; an exception leaves Data null and
					// Success false.
					conn.run();
					Data = (byte[]) conn.Result();
					Success = conn.Success();
				} catch (Throwable e) { }
				try {
					// Any non-null result is written before the listener is called; MyList is null
					// for cache downloads, so only bundle downloads get listed.
					if(Data!=null) {
						__fileOut(Filename, Data);
						MyList.AddFile(Url);
					}
				}
				catch (Throwable e2) {}
				ObjectFinished(this);
			}
		}

	}

	public boolean SetContentsOfCacheFile(String FileName, byte[] Data)
	{
		// The conditional binds after &&, so the result is false when storage is unavailable or
		// Data is null, and otherwise the result of the write.
		return Directory.IsAccessible() && Data!=null?__fileOut(Directory.CacheDirName + "/" + ChainRunnable.md5(FileName), Data):false;
	}
	public boolean SetContentsOfCacheFile(String FileName, String Data)
	{
		return Directory.IsAccessible() && Data!=null?__fileOut(Directory.CacheDirName + "/" + ChainRunnable.md5(FileName), Data.getBytes()):false;
	}
	/**
	 * Cache files are read with no list check, unlike bundle files.
	 */
	public byte[] ContentsOfCacheFile(String FileName){ return Directory.IsAccessible() &&FileName!=null?__fileIn(Directory.CacheDirName + "/" + ChainRunnable.md5(FileName)):null; }
	public String FileNameOfCacheFile(String FileName){ return Directory.CacheDirName + "/" + ChainRunnable.md5(FileName); }
	public boolean FileExistsInCache(String FileName)
	{
		File f = new File(Directory.CacheDirName + "/" + ChainRunnable.md5(FileName));
		return f.exists();
	}
	public boolean DeleteFileInCache(String FileName){
		File f = new File(Directory.CacheDirName + "/" + ChainRunnable.md5(FileName));
		boolean deleted = false;
		try {
			deleted = f.delete();
		}catch (Throwable e) {deleted = false;}
		return deleted;
	}
	public boolean RenameFileInCache(String SourceName, String TargetName){
		File f = new File(Directory.CacheDirName + "/" + ChainRunnable.md5(SourceName));
		File f2 = new File(Directory.CacheDirName + "/" + ChainRunnable.md5(TargetName));
		boolean renamed = false;
		try {
			renamed = f.renameTo(f2);
		}catch (Throwable e) {renamed = false;}
		return renamed;
	}

	/**
	 * Always returns true once the download is queued; the outcome arrives through the listener.
	 * With overwriteFile false, an existing non-empty copy is delivered instead of fetching.
	 */
	public boolean DownloadCacheFileFromUrl(String Url, DownloadListener Listener, boolean overwriteFile){
		FileDownloader downloader = new FileDownloader( Url,false );
		downloader.overwriteFile = overwriteFile;
		DownloadListenerAssoc assoc = new DownloadListenerAssoc();
		assoc.L = Listener;
		assoc.D = downloader;
		downloader.Assoc = assoc;
		Thread.AddRunnable(downloader);
		return true;
	}
	public boolean DownloadCacheFileFromUrl(String Url, DownloadListener Listener){
		FileDownloader downloader = new FileDownloader( Url,false );
		DownloadListenerAssoc assoc = new DownloadListenerAssoc();
		assoc.L = Listener;
		assoc.D = downloader;
		downloader.Assoc = assoc;
		Thread.AddRunnable(downloader);
		return true;
	}


	public boolean DownloadBundleFileFromUrl(String Url, DownloadListener Listener, boolean overwriteFile){
		FileDownloader downloader = new FileDownloader( Url,true );
		downloader.overwriteFile = overwriteFile;
		DownloadListenerAssoc assoc = new DownloadListenerAssoc();
		assoc.L = Listener;
		assoc.D = downloader;
		downloader.Assoc = assoc;
		Thread.AddRunnable(downloader);
	return true;
	}
	public boolean DownloadBundleFileFromUrl(String Url, DownloadListener Listener){
		FileDownloader downloader = new FileDownloader( Url,true );
		DownloadListenerAssoc assoc = new DownloadListenerAssoc();
		assoc.L = Listener;
		assoc.D = downloader;
		downloader.Assoc = assoc;
		Thread.AddRunnable(downloader);
		return true;
	}


	/**
	 * The name is added to Files only after a successful write, which is what lets
	 * ContentsOfBundleFile find it.
	 */
	public boolean SetContentsOfBundleFile(String FileName, byte[] Data){
		if( Directory.IsAccessible() && Data!=null && __fileOut(Directory.DirName + "/" + ChainRunnable.md5(FileName), Data) ) { Files.AddFile(FileName); return true; } else return false; }
	public boolean SetContentsOfBundleFile(String FileName, String Data){
		if( Directory.IsAccessible() && Data!=null && __fileOut(Directory.DirName + "/" + ChainRunnable.md5(FileName), Data.getBytes()) ) { Files.AddFile(FileName); return true; } else return false; }
	/**
	 * Returns null for names not in Files, even when a file with the hashed name exists on disk;
	 * FileExistsInBundle checks the disk only.
	 */
	public byte[] ContentsOfBundleFile(String FileName){ return Directory.IsAccessible() &&FileName!=null&&Files.IsPresent(FileName)?__fileIn(Directory.DirName + "/" + ChainRunnable.md5(FileName)):null; }
	public String FileNameOfBundleFile(String FileName){ return Directory.DirName + "/" + ChainRunnable.md5(FileName); }
	public boolean FileExistsInBundle(String FileName){
		File f = new File(Directory.DirName + "/" + ChainRunnable.md5(FileName));
		return f.exists();
	}
	public boolean DeleteFileInBundle(String FileName){
		File f = new File(Directory.DirName + "/" + ChainRunnable.md5(FileName));
		boolean deleted = false;
		try {
			deleted = f.delete();
			// The list entry is removed only if deleting from disk succeeded.
			if(deleted) Files.RemoveFile(FileName);
		}catch (Throwable e) {deleted = false;}
		return deleted;
	}
	public boolean RenameFileInBundle(String SourceName, String TargetName){
		File f = new File(Directory.DirName + "/" + ChainRunnable.md5(SourceName));
		File f2 = new File(Directory.DirName + "/" + ChainRunnable.md5(TargetName));
		boolean renamed = false;
		try {
			renamed = f.renameTo(f2);
			if(renamed) {
				Files.RemoveFile(SourceName);
				Files.AddFile(TargetName);
			}
		}catch (Throwable e) {}
		return renamed;
	}
	public String[] FilesInBundle(){ return Files.Files(); }
	/**
	 * Keeps the hashed name, so the file lands at FileNameOfBundleFile(FileName); returns that
	 * path, or null if the rename failed.
	 */
	public String MoveCacheFileToBundle(String FileName){
		String cacheFile = Directory.CacheDirName + "/" + ChainRunnable.md5(FileName);
		File f = new File(cacheFile);
		String newName = (Directory.DirName + "/" + f.getName());
		File f2 = new File(newName);
		boolean moved = false;
		try {
			moved = f.renameTo(f2); if(moved) Files.AddFile(FileName);
		}catch (Throwable e) {}
		if(!moved)newName=null;
		return newName;
	}

	public void DefineAsSharedBundle(){ __sharedBundle=this; }

	/**
	 * Deletes the cache folder's direct entries; if the folder is missing, listFiles returns null
	 * and the resulting exception is swallowed.
	 */
	public void ClearCache()
	{
		try {
			File dir = new File(Directory.CacheDirName);
			File folder[] = dir.listFiles();
			for (File file : folder) {
				file.delete();
			}
		}catch (Throwable e) {}
	}
	/**
	 * Deletes everything in the bundle folder except .Info and reserved names, then stores an
	 * empty .Files and clears the cache. Reserved names are matched against on-disk names, which
	 * for bundle files are md5 hashes of the logical names.
	 */
	public void ClearBundle() {
		try{
			File dir = new File(Directory.DirName);
			for(File f : dir.listFiles()){
				String filename = f.getName();
				if(!kInfosFile.equals(filename) && !ReservedBundleFileNames.contains(filename)) f.delete();
			}
			Files.RemoveAllFiles();
			ClearCache();
		}catch (Throwable e){}
	}
	public void SynchronizeNow(){ Files.SynchronizeNow(); Info.SynchronizeNow(); }

	/**
	 * Gives the controller the bundle's own folder, list, thread controller, info and handler, so
	 * its changes go through the same write scheduling.
	 */
	public void RegisterDataBundleController(DataBundleController Controller){
		Controller.RegisteredAsBundleController(this, Directory, Files, Thread, Info, Async);
	}

	/**
	 * Only schedules the writes; SynchronizeNow performs them at once.
	 */
	public void Save(){
		Files.Synchronize();
		Info.Synchronize();
	}
	/**
	 * The writes are scheduled before queued work is aborted, and they run later on the Async
	 * handler.
	 */
	public void AbortEverything()
	{
		Files.Synchronize();
		Info.Synchronize();
		Thread.AbortAll();
	}
}
