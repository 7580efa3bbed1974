/*
 * Fetches the bytes for a URL from a DataBundle or the network, with the source order set by the
 * static factory that built the request. The cache and bundle modes can try the network first when
 * CRPreferLoadingFromNetwork is set. They then read their local store, and only when nothing is
 * stored do they try the network, saving any non-empty download back to that store. The plain
 * request checks the cache, then the bundle, then the network. Result always ends as a byte array
 * before the chain continues.
 */
package libs.oblanex.ChainRunnables;

import android.util.Log;

import libs.oblanex.Data.DataBundle;

/** * CRDataBundleRequest
 * @param String URL | Usefull to get data from server or bundle
 * @param DataBundle DB | Specify DataBundle to use
 * @param boolean Cache | Specify if data loaded from network should be stored in the bundle instead of the cache
 */
public class CRDataBundleRequest extends ChainRunnable {
	// Statics
	public static CRDataBundleRequest CRBundleRequest(String URL, DataBundle DB) {
		// The factories are the only place these mode flags are set. Without a factory, fromCache,
		// fromBundle and loadToBundle stay false and the combined cache-then-bundle path runs.
		CRDataBundleRequest create = new CRDataBundleRequest();
		create.fromBundle = true;
		create.url = URL;
		create._bundle = DB;
		return create;
	}
	public static CRDataBundleRequest CRCacheRequest(String URL, DataBundle DB) {
		CRDataBundleRequest create = new CRDataBundleRequest();
		create.fromCache = true;
		create.url = URL;
		create._bundle = DB;
		return create;
	}
	public static CRDataBundleRequest CRRequest(String URL, DataBundle DB, boolean Cache) {
		CRDataBundleRequest create = new CRDataBundleRequest();
		create.url = URL;
		create._bundle = DB;
		create.loadToBundle = Cache;
		return create;
	}
	
	// Configuration
	public boolean CRPreferLoadingFromNetwork = false;
	/**
	 * Only read by the combined mode: it chooses whether a network download is saved to the bundle
	 * (true) or the cache (false).
	 */
	private boolean loadToBundle = false;
	private boolean fromCache = false;
	private boolean fromBundle = false;
	private String url = null;
	private DataBundle _bundle = null;

	public void run() {
		Success = false;
		try {
			// A URL given to a factory wins. The byte-array and own-Result fallbacks run only when
			// the String cast throws. A null previous result casts cleanly and leaves url null.
			if (url == null) {
				url = (String)PreviousRunnable.Result;
			}
		} catch(Throwable e) {
			try {
				url = new String((byte[])PreviousRunnable.Result);
			} catch(Throwable f) {
				try {
					url = (String)Result;
				} catch(Throwable g) {
					try {
						url = new String((byte[])Result);
					} catch(Throwable h) { }
				}
			}
		}
		
		byte[] data = null;
		try {
			Log.e("CRDataBundleRequest", "loading url: <"+url+">");
			// Get object from selected location
			if (fromCache) {
				Log.e("CRDataBundleRequest", "preferred location: bundle cache");
				// Try to load from network and then fall back to cache
				if (CRPreferLoadingFromNetwork) {
					Log.e("CRDataBundleRequest", "load from network if possible");
					try {
						// A successful download with a non-empty body is saved to the cache and
						// ends here. An empty body leaves Success false, so the code falls back to
						// the cache below.
						CRHttpConnection http = new CRHttpConnection(CRHttpConnection.kMethodTypeGet, url);
						http.run();
						if (http.Success) {
							Log.e("CRDataBundleRequest", "network load successful");
							data = (byte[])http.Result;
							if (data != null) {
								if (data.length > 0) {
									_bundle.SetContentsOfCacheFile(url, data);
									Success = true;
								} else {
									data = new byte[0];
								}
							}
						}
					} catch(Throwable e) {
						Log.e("CRDataBundleRequest", "EXC");
						e.printStackTrace();
					}
				}
				// Fall back to local if not success from loading from network
				if (!Success) {
					Log.e("CRDataBundleRequest", "no success, trying cached version");
					// When the preferred network attempt failed and nothing is cached, the network
					// is tried a second time below.
					if (_bundle.FileExistsInCache(url)) {
						Log.e("CRDataBundleRequest", "found cached file");
						data = _bundle.ContentsOfCacheFile(url);
						Success = true;
					} else {
						Log.e("CRDataBundleRequest", "no file in cache, trying from network");
						// Load from network if not already tried
						try {
							CRHttpConnection http = new CRHttpConnection(CRHttpConnection.kMethodTypeGet, url);
							http.run();
							if (http.Success == true) {
								Log.e("CRDataBundleRequest", "network load successful");
								data = (byte[])http.Result;
								if (data != null) {
									if (data.length > 0) {
										_bundle.SetContentsOfCacheFile(url, data);
										Success = true;
									} else {
										data = new byte[0];
									}
								}
							}
						} catch(Throwable e) {
							Log.e("CRDataBundleRequest", "EXC");
							e.printStackTrace();
						}
					}
				}
			} else if (fromBundle) {
				Log.e("CRDataBundleRequest", "preferred location: bundle persistent");
				// Try to load from network and then fall back to bundle
				if (CRPreferLoadingFromNetwork) {
					// Load data from server
					try {
						Log.e("CRDataBundleRequest", "load from network if possible");
						CRHttpConnection http = new CRHttpConnection(CRHttpConnection.kMethodTypeGet, url);
						http.run();
						if (http.Success) {
							Log.e("CRDataBundleRequest", "network load successful");
							data = (byte[])http.Result;
							if (data != null) {
								if (data.length > 0) {
									// Same order as the cache mode, but downloads are written to
									// and read from the bundle's persistent store.
									_bundle.SetContentsOfBundleFile(url, data);
									Success = true;
								} else {
									data = new byte[0];
								}
							}
						}
					} catch(Throwable e) {
						Log.e("CRDataBundleRequest", "EXC");
						e.printStackTrace();
					}
				}
				if (!Success) {
					Log.e("CRDataBundleRequest", "no success, trying local version");
					if (_bundle.FileExistsInBundle(url)) {
						Log.e("CRDataBundleRequest", "found file in bundle");
						data = _bundle.ContentsOfBundleFile(url);
						Success = true;
					} else {
						Log.e("CRDataBundleRequest", "no file in bundle, trying from network");
						try {
							CRHttpConnection http = new CRHttpConnection(CRHttpConnection.kMethodTypeGet, url);
							http.run();
							if (http.Success) {
								Log.e("CRDataBundleRequest", "network load successful");
								data = (byte[])http.Result;
								if (data != null) {
									if (data.length > 0) {
										_bundle.SetContentsOfBundleFile(url, data);
										Success = true;
									} else {
										data = new byte[0];
									}
								}
							}
						} catch(Throwable e) {
							Log.e("CRDataBundleRequest", "EXC");
							e.printStackTrace();
						}
					}
				}
			} else {
				Log.e("CRDataBundleRequest", "preferred location: bundle persistent and bundle cache");
				// These overwrite the mode flags, so running this instance again takes the
				// cache-mode or bundle-mode branch if a file was found this time.
				fromCache = _bundle.FileExistsInCache(url);
				fromBundle = _bundle.FileExistsInBundle(url);
				if (fromCache) {
					Log.e("CRDataBundleRequest", "found cached file");
					data = _bundle.ContentsOfCacheFile(url);
					Success = true;
				} else if (fromBundle) {
					Log.e("CRDataBundleRequest", "found bundle file");
					data = _bundle.ContentsOfBundleFile(url);
					Success = true;
				} else {
					Log.e("CRDataBundleRequest", "no local file, trying from network");
					try {
						CRHttpConnection http = new CRHttpConnection(CRHttpConnection.kMethodTypeGet, url);
						http.run();
						if (http.Success) {
							Log.e("CRDataBundleRequest", "network load successful");
							// Unlike the other modes, this stores the download without checking
							// that it is non-null or non-empty.
							data = (byte[])http.Result;
							if (loadToBundle) {
								_bundle.SetContentsOfBundleFile(url, data);
							} else {
								_bundle.SetContentsOfCacheFile(url, data);
							}
							Success = true;
						}
					} catch(Throwable e) {
						Log.e("CRDataBundleRequest", "EXC");
						e.printStackTrace();
					}
				}
			}
		} catch(Throwable e) {
			Log.e("CRDataBundleRequest", "EXC");
			e.printStackTrace();
		}
		// Callers receive an empty array instead of null whenever nothing loaded. Success tells a
		// real empty result apart from a failure.
		if (data == null) { 
			data = new byte[0]; 
		}
		Result = data;
		super.run();
	}
}
