package libs.oblanex.ChainRunnables;

import android.graphics.BitmapFactory;

/***
 * Loads a bitmap from a byte array
 * @param byte[] BMData | Optional. if previous does not contain array
 */
@Deprecated
public class CRDecodeBitmap extends ChainRunnable {
	@Deprecated
	public CRDecodeBitmap() { }
	@Deprecated
	public CRDecodeBitmap(byte[] BMData) {
		Result = BMData;
	}
	@Override
	public void run() {
		Success = false;
		byte[] data = null;
		// mode is always 0, so both checks below always pass.
		int mode = 0;
		if (mode == 0) {
			try {
				// Own Result is used only when reading the previous result throws. Null data makes
				// the decode throw, and Success stays false.
				data = (byte[])PreviousRunnable.Result;
			} catch(Throwable e) { if (mode == 0) { try { data = (byte[])Result; } catch(Throwable f) { } } }
		}
		try {
			Result = BitmapFactory.decodeByteArray(data, 0, data.length);
			Success = true;
		} catch(Throwable e) { }
		super.run();
	}
}
