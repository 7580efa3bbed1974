package libs.oblanex.ChainRunnables;

import java.util.ArrayList;

public class CRLoadPLS extends ChainRunnable {
	public String[] Addresses = new String[0];
	protected String _url;
	protected CRPostFinish.FinishReceiver _succReceiver;
	private static final boolean CRLoadPLSDebug = false;
	
	/**
	 * Separate from CRLoadM3U's trim value, but shared by all CRLoadPLS instances.
	 */
	protected static int _trimEnd = 0;
	
	public CRLoadPLS(String Url, CRPostFinish.FinishReceiver receiver) {
		_url = Url;
		_succReceiver = receiver;
	}
	
	@Override
	public void run() {
		// Loads a PLS playlist and outputs every http:// address found in it as an array of strings in the Result.
		this.Success = false;
		this.Addresses = null;
		String srcurl = _url;
		// Without a constructor URL, the first cast or conversion that does not throw supplies it,
		// starting with the previous runnable.
		if(srcurl == null) {
			try { srcurl = (String)this.PreviousRunnable.Result; } catch(Throwable T) {
				try { srcurl = new String((byte[])this.PreviousRunnable.Result); } catch(Throwable T2) {
					try { srcurl = (String)this.Result; } catch(Throwable T3) {
						try { srcurl = new String((byte[])this.Result); } catch(Throwable T4) { }
					}
				}
			}
		}
		try {
			CRHttpConnection conn = new CRHttpConnection(CRHttpConnection.kMethodTypeGet, srcurl);
			conn.run();
			if(conn.Success) {
				String m3utext = new String((byte[])conn.Result); 
				String[] m3ulines = m3utext.split("\n");
				ArrayList<String> strs = new ArrayList<String>();
				try {
				for(String s : m3ulines) {
					if(s.contains("http://")) {
						int start = s.indexOf("http://");
						strs.add(s.substring(start));
					}
				} } catch(Throwable T) {  }
				Addresses = new String[strs.size()];
				int i = 0;
				for(String s : strs) {
					String m = s.substring(0, s.length() - _trimEnd);
					Addresses[i++] = m;
				}
				this.Result = Addresses;
				this.Success = true;
			}
		} catch(Throwable T) {  }
		try {
			// A null receiver throws here, and the exception is ignored.
			_succReceiver.chainRunnableFinished(this);
		} catch(Throwable T) { }
		super.run(); 
	}
	
	public static void SetTrimEnd(int trim) {
		_trimEnd = trim;
	}
	public static int TrimEnd() {
		return _trimEnd;
	}
}
