package libs.oblanex.ChainRunnables;

import java.util.ArrayList;

/**
 * This is a ChainRunnable developed for parsing M3U files.
 * Input : Url or array of bytes.
 * 
 * Parses M3U files. Outputs an array of strings in the Result.
 *
 */
public class CRLoadM3U extends ChainRunnable {
	public String[] Addresses = new String[0];
	protected String _url;
	protected CRPostFinish.FinishReceiver _succReceiver;
	private static final boolean CRLoadM3UDebug = false;
	/**
	 * Static, so SetTrimEnd affects every instance; with a trim of 1, a 10-character line keeps
	 * its first 9.
	 */
	protected static int _trimEnd = 0;
	public CRLoadM3U(String Url, CRPostFinish.FinishReceiver receiver) {
		_url = Url;
		_succReceiver = receiver;
	}
	
	@Override
	public void run() {
		this.Success = false;
		// Addresses stays null unless a download succeeds.
		this.Addresses = null;
		String srcurl = _url;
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
				// Splitting on newline alone keeps any carriage return at each line end.
				String[] m3ulines = m3utext.split("\n");
				ArrayList<String> strs = new ArrayList<String>();
				try {
				for(String s : m3ulines) {
					if(s.startsWith("http://") || s.startsWith("mms://")) {
						strs.add(s);
					}
				} } catch(Throwable T) {  }
				Addresses = new String[strs.size()];
				int i = 0;
				for(String s : strs) {
					// A trim longer than the line throws, which the outer catch turns into a
					// failed run.
					String m = s.substring(0, s.length() - _trimEnd);
					Addresses[i++] = m;
				}
				this.Result = Addresses;
				this.Success = true;
			}
		} catch(Throwable T) {  }
		try {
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
