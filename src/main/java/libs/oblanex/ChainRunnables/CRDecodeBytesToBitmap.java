package libs.oblanex.ChainRunnables;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CRDecodeBytesToBitmap extends ChainRunnable {

	public CRDecodeBytesToBitmap(byte[] BMData) {
		this.Result = BMData;
	}
	
	/**
	 * Decodes the bytes of the previous runnable (or of its own result) and returns a Bitmap in the result.
	 */
	public CRDecodeBytesToBitmap() {
	}
	
	@Override
	public void run() {
		this.Success = false;
		byte[] data = null;
		// The own Result is read only when reading the previous one throws, e.g. with no previous
		// runnable or a non-byte[] result.
		try {
			data = (byte[])this.PreviousRunnable.Result;
		} catch(Throwable T) {
			// Fall back to the own result only when the previous one can't be read.
			try {
				data = (byte[])this.Result;
			} catch(Throwable T2) { }
		}
		try {
			// Null data throws here and leaves Success false; bytes that don't decode give a null
			// Bitmap with Success true.
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			this.Result = bmp;
			this.Success = true;
		} catch(Throwable T) { ; }
		super.run();
	}
	
}
