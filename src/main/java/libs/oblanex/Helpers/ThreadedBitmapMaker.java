package libs.oblanex.Helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * The Class ThreadedBitmapMaker.
 */
public class ThreadedBitmapMaker implements Runnable {
	
	/** The t. */
	private Thread t = null;
	
	/** The stage. */
	private int stage = 0;
	
	/** The bm. */
	private Bitmap bm = null;
	
	/** The IV. */
	private ImageView IV;
	
	/** The d. */
	private byte[] d;
	
	/**
	 * Instantiates a new threaded bitmap maker.
	 *
	 * @param iv the iv
	 * @param data the data
	 */
	public ThreadedBitmapMaker(ImageView iv, byte[] data) {
		IV = iv;
		d = data;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		try {
			// Stage 1 decodes on the worker thread, then posts to the view's thread for stage 2.
			// Stage 2 resets stage and t so the maker can be started again.
			switch (++stage) {
			case 1: // Create the bitmap
				// A bitmap that is already decoded is kept, so a restart skips decoding and shows
				// the same bitmap.
				if (bm==null)
					try { bm = BitmapFactory.decodeByteArray(d, 0, d.length); }
					catch (Throwable e) { e.printStackTrace(); }
				IV.post(this);
				break;
			case 2: // Show the bitmap in the imageview
				stage = 0;
				this.t = null; // Allows StartThread to start a new thread
				try { IV.setImageBitmap(bm); }
				catch (Throwable e) { e.printStackTrace(); }
				break;
			default:
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Start thread.
	 */
	public void StartThread() {
		// While a run is in progress (t non-null), further calls are ignored.
		if (this.t == null) {
			this.t = new Thread(this);
			t.start();
		}
	}
	
}
