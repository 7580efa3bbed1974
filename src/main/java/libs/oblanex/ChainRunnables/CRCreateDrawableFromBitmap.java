package libs.oblanex.ChainRunnables;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/***
 * Usefull to convert from a saved bitmap to a drawable
 * @param Bitmap bm | Optional. Specify source bitmap if previous does not have bitmap
 */
public class CRCreateDrawableFromBitmap extends ChainRunnable {
	/**
	 * The bitmap is kept after the first run, so a rerun reuses it instead of reading the sources
	 * again.
	 */
	public Bitmap BM = null;
	
	public CRCreateDrawableFromBitmap(Bitmap bm) {
		BM = bm;
	}

	public void run() {
		Success = false;
		// Attempt to interpret source as bitmap
		if (BM == null) {
			try {
				// Each fallback is tried only when the attempt before it throws: previous result
				// as Bitmap, previous bytes, own Result as Bitmap, own bytes.
				BM = (Bitmap)PreviousRunnable.Result;
			} catch(Throwable e) {
				// Attempt to interpret source as byte array
				try {
					byte[] data = (byte[])PreviousRunnable.Result;
					BM = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch(Throwable f) {
					try {
						BM = (Bitmap)Result;
					} catch(Throwable g) {
						// Attempt to interpret source as byte array
						try {
							byte[] data = (byte[])Result;
							BM = BitmapFactory.decodeByteArray(data, 0, data.length);
						} catch(Throwable h) { }
					}
				}
			}
		}
		// Convert bitmap to drawable
		if (BM != null) {
			try {
				Result = new BitmapDrawable(BM);
				Success = true;
			} catch(Throwable e) { }
		}
		super.run();
	}
}
